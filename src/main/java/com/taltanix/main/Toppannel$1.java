/*
 * Top-bar listener for tab 1 that opens Search as a fresh task and records position 1. It does
 * nothing when position 1 is already selected or when pendingUuid is "Search". For example,
 * position 2 on Savedsearch navigates, but position 1 on any screen does not.
 */
package com.taltanix.main;

import android.content.Intent;
import android.view.View;

import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

class Toppannel$1 implements View.OnClickListener {
  public final Toppannel owner;

  public Toppannel$1(Toppannel owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    if(Utility.selectedPosition != 1 && !Utility.pendingUuid.equalsIgnoreCase("Search")) {
      Intent intent = new Intent();
      intent.setClass(this.owner.getActivity(), Search.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      this.owner.getActivity().startActivity(intent);
      this.owner.getActivity().overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_left);
      Utility.selectedPosition = 1;
      Utility.hasPendingAction = true;
    }
  }
}
