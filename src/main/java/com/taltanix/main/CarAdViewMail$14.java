/*
 * Click handler that only dismisses the exchange dialog it was built with, leaving the exchange
 * fields as they are.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;

class CarAdViewMail$14
  implements View.OnClickListener
{
  public final Dialog exchangeDlg;

  public CarAdViewMail$14(Dialog exchangeDlg)
  {
    this.exchangeDlg = exchangeDlg;
  }

  @Override
  public final void onClick(View view)
  {
    exchangeDlg.dismiss();
  }
}
