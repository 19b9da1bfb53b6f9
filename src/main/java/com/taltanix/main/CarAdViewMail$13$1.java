/*
 * Item click listener for make suggestions: it stores the pendingAds entry at the clicked position
 * as selectedMakeId, which the model field's focus listener compares with lastMakeId.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.AdapterView;

class CarAdViewMail$13$1
  implements AdapterView.OnItemClickListener
{
  public final CarAdViewMail$13 parent;

  public CarAdViewMail$13$1(CarAdViewMail$13 parent)
  {
    this.parent = parent;
  }

  @Override
  public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    CarAdViewMail activity = parent.activity;
    activity.selectedMakeId = (String) activity.pendingAds.get(position);
  }
}
