/*
 * Item click listener that stores the pendingAds entry at the clicked position as selectedMakeId,
 * like CarAdViewMail$13$1 but holding the activity directly.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.AdapterView;

class CarAdViewMail$17
  implements AdapterView.OnItemClickListener
{
  public final CarAdViewMail activity;

  public CarAdViewMail$17(CarAdViewMail activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    CarAdViewMail activity = this.activity;
    activity.selectedMakeId = (String) activity.pendingAds.get(position);
  }
}
