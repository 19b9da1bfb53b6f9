/*
 * Focus listener that clears the error on its input layout on every focus change, gained or lost.
 */
package com.taltanix.main;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

class CarAdViewMail$19
  implements View.OnFocusChangeListener
{
  public final TextInputLayout txtlayout;

  public CarAdViewMail$19(TextInputLayout txtlayout)
  {
    this.txtlayout = txtlayout;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    txtlayout.setError(null);
  }
}
