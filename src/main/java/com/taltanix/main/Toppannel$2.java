/*
 * Top-bar listener for tab 2 that opens Savedsearch and records position 2. It skips only when the
 * position is already 2 and pendingUuid is "Savedsearch", so position 2 with another screen in
 * front still navigates.
 */
package com.taltanix.main;

import android.content.Intent;
import android.view.View;

import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

class Toppannel$2 implements View.OnClickListener {
  public final Toppannel owner;

  public Toppannel$2(Toppannel owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    if(Utility.selectedPosition != 2 || !"Savedsearch".equalsIgnoreCase(Utility.pendingUuid)) {
      Intent intent = new Intent();
      intent.setClass(this.owner.getActivity(), Savedsearch.class);
      intent.setFlags(0x24000000);
      this.owner.getActivity().startActivity(intent);
      this.owner.getActivity().overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_left);
      Utility.selectedPosition = 2;
      Utility.hasPendingAction = true;
    }
  }
}
