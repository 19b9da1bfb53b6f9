/*
 * Focus listener that clears the name field's error on any focus change, whether focus enters or
 * leaves it.
 */
package com.taltanix.main;

import android.view.View;

class CarAdViewMail$2
  implements View.OnFocusChangeListener
{
  public final CarAdViewMail activity;

  public CarAdViewMail$2(CarAdViewMail activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    activity.nameField.setError(null);
  }
}
