/*
 * Reacts to the exchange switch. Checking it shows the exchange section, shows the ad picker only
 * when Utility holds a non-empty refresh token, scrolls the form down after 300 ms and, once per
 * activity, fetches makes with GetMakeData. Unchecking hides the section.
 */
package com.taltanix.main;

import android.os.Handler;
import android.widget.Toast;

import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.Switch;

class CarAdViewMail$10
  implements Switch.OnCheckedChangeListener
{
  public final CarAdViewMail activity;

  public CarAdViewMail$10(CarAdViewMail activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCheckedChanged(Switch view, boolean isChecked)
  {
    CarAdViewMail activity = this.activity;
    if (isChecked)
    {
      activity.switchLayout.setVisibility(0);
      if (Utility.getRefreshToken().length() > 0) {
        activity.spinnerLayout.setVisibility(0);
      } else {
        activity.spinnerLayout.setVisibility(8);
      }
      new Handler().postDelayed(new CarAdViewMail$10$1(this), 300L);
      if (!activity.makesAvailable)
      {
        if (InternetConnectionChangeReceiver.isNetworkAvailable())
        {
          // The flag is set only when a fetch starts, so after an offline attempt the next check
          // tries again.
          activity.makesAvailable = true;
          activity.new GetMakeData().execute(new String[0]);
        }
        else
        {
          Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), 0).show();
        }
      }
    }
    else
    {
      activity.switchLayout.setVisibility(8);
    }
  }
}
