/*
 * Shows the empty "no favourites" screen for users without a usable session, and sends users who
 * have one on to FavMainActivity. Each onResume checks the stored refresh token and user id from
 * Utility. If both are usable it starts FavMainActivity and finishes; otherwise it clears the
 * stored token. A header text click opens a WelcomeFragment dialog when Utility.isTrackingEnabled
 * is off, with a one-second guard against repeated taps. The create, resume and destroy callbacks
 * write this class's simple name into shared static Utility fields.
 */
package com.taltanix.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import userauthentication.WelcomeFragment;

@SuppressWarnings("deprecation")
public class Favourites extends BaseFragmentActivity implements View.OnClickListener {

    public RelativeLayout noFavouriteLayout;
    public RelativeLayout myRelativeLayout;
    public View internetView;
    public long lastClickTime = 0;


    @Override
    public final void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Records this screen's simple name in the shared static Utility.pendingUuid; onResume
        // writes it again when the activity returns.
        Utility.pendingUuid = Favourites.class.getSimpleName();
        setContentView(R.layout.favourite);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        internetView = findViewById(R.id.internet);
        myRelativeLayout = (RelativeLayout) findViewById(R.id.myrelative_layout);
        noFavouriteLayout = findViewById(R.id.nofavourite);
        findViewById(R.id.favourityheadertext3).setOnClickListener(this);

        getResources();

    }

    @Override
    public final void onResume() {
        super.onResume();
        Utility.pendingUuid = Favourites.class.getSimpleName();
        Utility.selectedPosition = 3;
        // Resets to the placeholder on every resume: the empty-state layout is shown and the list
        // container is hidden.
        noFavouriteLayout.setVisibility(View.VISIBLE);
        myRelativeLayout.setVisibility(View.GONE);

        // Both conditions must hold to leave this screen. For example, token "abc" with user id
        // "0" stays here and clears the token. finish() removes this screen so back does not
        // return to it.
        if (Utility.getRefreshToken().length() > 0 && !Utility.getUserId().equalsIgnoreCase("0")) {
            Intent i = new Intent(this, FavMainActivity.class);
            startActivity(i);
            finish();
        } else {
            Utility.saveRefreshToken("");
        }

    }

    @Override
    public final void onDestroy() {
        // Writes the simple name into Utility.pendingToken, a different field from the pendingUuid
        // written on create and resume.
        Utility.pendingToken = Favourites.class.getSimpleName();
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.favourityheadertext2:
                // Taps less than 1000 ms after the last accepted tap are dropped. elapsedRealtime
                // is monotonic, so clock changes don't affect the gap, and a first tap passes
                // because lastClickTime starts at 0.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;

                if (!Utility.isTrackingEnabled) {
                    WelcomeFragment.newInstance(1, "").show(getSupportFragmentManager(), "dialog");
                }
                // The timestamp is updated for every accepted tap, even when the dialog is not
                // shown because tracking is enabled.
                lastClickTime = SystemClock.elapsedRealtime();
                break;
            case R.id.favourityheadertext3:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                if (!Utility.isTrackingEnabled) {
                    WelcomeFragment.newInstance(1, "").show(getSupportFragmentManager(), "dialog");
                }
                lastClickTime = SystemClock.elapsedRealtime();
                break;
        }

    }


}
