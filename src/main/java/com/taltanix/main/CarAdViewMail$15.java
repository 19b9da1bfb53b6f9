/*
 * Editor action listener for the exchange dialog: qualifying actions click the dialog's iv_ok
 * view, so submitting from the keyboard runs the same handler as tapping OK.
 */
package com.taltanix.main;

import android.view.KeyEvent;
import android.widget.TextView;

import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;

class CarAdViewMail$15
  implements TextView.OnEditorActionListener
{
  public final Dialog exchangeDlg;

  public CarAdViewMail$15(Dialog exchangeDlg)
  {
    this.exchangeDlg = exchangeDlg;
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
    // Search, done, go or the enter key confirm the dialog
    if (actionId != 3 && actionId != 6 && actionId != 2 && (event == null || event.getKeyCode() != 66)) {
      // Other actions return false, leaving them to the default handling.
      return false;
    }
    exchangeDlg.findViewById(R.id.iv_ok).performClick();
    return true;
  }
}
