/*
 * Focus listener that clears the message field's error on any focus change, whether focus enters
 * or leaves it.
 */
package com.taltanix.main;

import android.view.View;

class CarAdViewMail$8
  implements View.OnFocusChangeListener
{
  public final CarAdViewMail activity;

  public CarAdViewMail$8(CarAdViewMail activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    activity.messageField.setError(null);
  }
}
