/*
 * Item click handler for the single make choice list. It flags each entry by comparing its name
 * with the clicked item's name, records the clicked position on the adapter, and redraws the list.
 */
package com.taltanix.main;

import com.taltanix.util.ClickableListAdapter;
import com.taltanix.util.ListData;

import java.util.List;

class AdNewPostActivity$SingleMakeChoiceListAdapter$1
extends ClickableListAdapter.OnClickListener {
  public final AdNewPostActivity.SingleMakeChoiceListAdapter adapter;

  public AdNewPostActivity$SingleMakeChoiceListAdapter$1(AdNewPostActivity.SingleMakeChoiceListAdapter singleMakeChoiceListAdapter, ListData.MyViewHolder myViewHolder) {
    super(myViewHolder);
    this.adapter = singleMakeChoiceListAdapter;
  }

  @Override
  public final void onItemClick(ListData.MyViewHolder myViewHolder) {
    ListData.MyData result = (ListData.MyData)myViewHolder.item;
    // The clicked entry gets FALSE, every other entry TRUE
    for (ListData.MyData myData: (List<ListData.MyData>) this.adapter.items) {
      String tag = result.name;
      String url = myData.name;
      // Names compare case-insensitively, so any entry whose name matches the clicked one,
      // ignoring case, also gets FALSE.
      if(tag.equalsIgnoreCase(url)) {
        myData.flag = Boolean.FALSE;
        continue;
      }
      myData.flag = Boolean.TRUE;
    }
    this.adapter.position = myViewHolder.position;
    this.adapter.notifyDataSetChanged();
  }
}
