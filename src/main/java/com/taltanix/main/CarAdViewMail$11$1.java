/*
 * Focus listener that clears the error on its input layout whenever the field gains or loses
 * focus.
 */
package com.taltanix.main;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

class CarAdViewMail$11$1
  implements View.OnFocusChangeListener
{
  public final TextInputLayout txtInptLyout;

  public CarAdViewMail$11$1(TextInputLayout txtInptLyout)
  {
    this.txtInptLyout = txtInptLyout;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    txtInptLyout.setError(null);
  }
}
