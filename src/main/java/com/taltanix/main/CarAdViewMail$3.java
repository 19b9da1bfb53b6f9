/*
 * Focus listener that clears the phone field's error on any focus change, whether focus enters or
 * leaves it.
 */
package com.taltanix.main;

import android.view.View;

class CarAdViewMail$3
  implements View.OnFocusChangeListener
{
  public final CarAdViewMail activity;

  public CarAdViewMail$3(CarAdViewMail activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    activity.phoneField.setError(null);
  }
}
