/*
 * Top-bar listener for tab 4 that opens UserOptions and records position 4. It skips only when the
 * position is already 4 and pendingUuid is "UserOptions", so the same tab tapped on another screen
 * still navigates.
 */
package com.taltanix.main;

import android.content.Intent;
import android.view.View;

import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

class Toppannel$4 implements View.OnClickListener {
  public final Toppannel owner;

  public Toppannel$4(Toppannel owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    if(Utility.selectedPosition != 4 || !"UserOptions".equalsIgnoreCase(Utility.pendingUuid)) {
      Intent intent = new Intent();
      intent.setClass(this.owner.getActivity(), UserOptions.class);
      intent.setFlags(0x24000000);
      this.owner.getActivity().startActivity(intent);
      this.owner.getActivity().overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_left);
      Utility.selectedPosition = 4;
      Utility.hasPendingAction = true;
    }
  }
}
