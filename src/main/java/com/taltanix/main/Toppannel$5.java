/*
 * Top-bar post-ad listener that routes by user type and login state. Non-dealers go straight to
 * Activity_first_adpost_view. A dealer with a refresh token and a network fetches the sketch
 * "sketch-" plus uuid through SketchOperation, unless mobile verification or missing details first
 * send them to the verification url. A dealer without a refresh token sees the welcome dialog only
 * while tracking is off.
 */
package com.taltanix.main;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.GetSSLToken;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import userauthentication.WelcomeFragment;

class Toppannel$5 implements View.OnClickListener {
  public final Toppannel owner;

  public Toppannel$5(Toppannel owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    BaseFragmentActivity activity;
    // The host is SearchResult when pendingUuid says so, otherwise any screen holding the bar
    // (Search, UserOptions, Savedsearch, FavMainActivity).
    if("SearchResult".equalsIgnoreCase(Utility.pendingUuid)) {
      activity = (SearchResult)this.owner.getActivity();
    }
    else {
      activity = (BaseFragmentActivity)this.owner.getActivity();
    }

    if(!Utility.getUserType().equalsIgnoreCase("dealer")) {
      // Non-dealers skip the login and network checks here.
      this.owner.startActivity(new Intent(activity, Activity_first_adpost_view.class));
    }
    else if(Utility.getRefreshToken().length() > 0) {
      if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
        try {
          if(!Utility.isMobileVerificationRequired() && !Utility.isMissingDetails()) {
            SketchOperation sketchOperation = new SketchOperation(activity);
            // fetchSketch then shows the sketch dialog, creates a new sketch or opens the editor,
            // depending on the server's reply.
            sketchOperation.fetchSketch("sketch-" + Utility.getUuid());
          }
          else {
            // account details must be completed before posting
            Utility.isAdsEnabled = true;
            try {
              if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
                String url = Url.verificationUrl;
                new GetSSLToken(this.owner.getActivity(), url, url).execute();
              }
              else {
                Toast.makeText(this.owner.getActivity(), this.owner.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
              }
            }
            catch(Exception e) {
              e.printStackTrace();
            }
          }
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
      else {
        Toast.makeText(MyApplication.c, this.owner.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
      }
    }
    else if(!Utility.isTrackingEnabled) {
      // The welcome screen is shown as a dialog fragment tagged "dialog" on the host's support
      // fragment manager.
      WelcomeFragment.newInstance(0, "").show(this.owner.getActivity().getSupportFragmentManager(), "dialog");
    }
  }
}
