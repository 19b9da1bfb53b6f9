/*
 * Click handler that flips the exchange switch only while the switch is enabled, so a tap on a
 * disabled row does nothing.
 */
package com.taltanix.main;

import android.view.View;

class CarAdViewMail$12
  implements View.OnClickListener
{
  public final CarAdViewMail activity;

  public CarAdViewMail$12(CarAdViewMail activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    CarAdViewMail activity = this.activity;
    if (activity.exchangeSwitch.isEnabled()) {
      activity.exchangeSwitch.toggle();
    }
  }
}
