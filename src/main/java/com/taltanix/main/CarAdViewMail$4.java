/*
 * Focus listener for the e-mail field. On any focus change it clears the field's error. It then
 * matches the text against Utility.emailPattern to enable or disable the send-copy switch and
 * recolor its label. Disabling also removes the switch's checked-change listener, and the enabling
 * branch sets none back.
 */
package com.taltanix.main;

import android.view.View;

import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

class CarAdViewMail$4
  implements View.OnFocusChangeListener
{
  public final CarAdViewMail activity;

  public CarAdViewMail$4(CarAdViewMail activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    CarAdViewMail activity = this.activity;
    activity.emailField.setError(null);
    String email = activity.emailField.getText().toString();
    // The copy switch is usable only with a valid e-mail address
    if (Utility.emailPattern.matcher(email).matches())
    {
      activity.sendCopySwitch.setEnabled(true);
      activity.sendCopySwitch.setClickable(true);
      activity.sendCopySwitch.setFocusable(true);
      activity.sendCopySwitch.setSwipable(true);
      // Full alpha marks the switch as usable, while the disabled branch dims it to 0.5.
      activity.sendCopySwitch.setAlpha(1.0F);
      activity.sendCopyLabel.setTextColor(activity.getResources().getColor(R.color.textcolor));
      activity.sendCopyLabel.setTypeface(Utility.fontTypeface);
    }
    else
    {
      // Every interaction flag is turned off as well, so taps, focus and swipes all stop reaching
      // the switch.
      activity.sendCopySwitch.setEnabled(false);
      activity.sendCopySwitch.setOnCheckedChangeListener(null);
      activity.sendCopySwitch.setClickable(false);
      activity.sendCopySwitch.setFocusable(false);
      activity.sendCopySwitch.setSwipable(false);
      activity.sendCopySwitch.setAlpha(0.5F);
      activity.sendCopyLabel.setTextColor(activity.getResources().getColor(R.color.emailtextcolor));
      activity.sendCopyLabel.setTypeface(Utility.fontTypeface);
    }
  }
}
