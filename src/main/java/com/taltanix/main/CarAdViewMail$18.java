/*
 * Focus listener for a model field that works like CarAdViewMail$13$2 but holds the activity
 * itself. On gaining focus it clears the layout's error. When selectedMakeId differs from
 * lastMakeId, ignoring case, it empties the second row's value field and starts GetModelData, or
 * shows a short no-internet toast offline. Losing focus does nothing.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.garvolix.taltanix.R;

class CarAdViewMail$18
  implements View.OnFocusChangeListener
{
  public final CarAdViewMail activity;
  public final TextInputLayout txtlayout;

  public CarAdViewMail$18(CarAdViewMail activity, TextInputLayout txtlayout)
  {
    this.activity = activity;
    this.txtlayout = txtlayout;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    if (hasFocus)
    {
      txtlayout.setError(null);
      CarAdViewMail activity = this.activity;
      // Reload models only when the make has changed
      if (!activity.lastMakeId.equalsIgnoreCase(activity.selectedMakeId))
      {
        // lastMakeId must not be null, and this listener never updates it itself.
        if (InternetConnectionChangeReceiver.isNetworkAvailable())
        {
          ((AutoCompleteTextView) ((LinearLayout) activity.exchangeItemsLayout.getChildAt(1)).findViewById(R.id.edtExcnmval))
              .setText("");
          activity.new GetModelData().execute(new String[0]);
        }
        else
        {
          Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), 0).show();
        }
      }
    }
  }
}
