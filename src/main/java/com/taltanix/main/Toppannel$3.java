/*
 * Top-bar favourites listener that picks the screen by login state and uses a slide-in transition
 * either way.
 */
package com.taltanix.main;

import android.content.Intent;
import android.view.View;

import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

class Toppannel$3 implements View.OnClickListener {
  public final Toppannel owner;

  public Toppannel$3(Toppannel owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    // logged-in users get the full favourites screen
    if(Utility.getRefreshToken().length() > 0 && !Utility.getUserId().equalsIgnoreCase("0")) {
      // A login needs both a non-empty refresh token and a user id other than "0", which is the
      // value SplashScreen writes on a forced logout.
      Intent intent = new Intent();
      intent.setClass(this.owner.getActivity(), FavMainActivity.class);
      this.owner.getActivity().startActivity(intent);
      this.owner.getActivity().overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_left);
      Utility.hasPendingAction = true;
    }
    else {
      // Guests get the local Favourites screen with the back stack cleared. hasPendingAction and
      // selectedPosition are left unchanged.
      Intent intent = new Intent();
      intent.setClass(this.owner.getActivity(), Favourites.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      this.owner.getActivity().startActivity(intent);
      this.owner.getActivity().overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_left);
    }
  }
}
