/*
 * Back-press callback, created enabled, that closes the given CarAdviewSingle and uses
 * R.anim.anim_actdown for both the enter and exit transitions, in place of the default back
 * behaviour.
 */
package com.taltanix.main;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

import com.garvolix.taltanix.R;

class CarAdviewSingle$1 extends OnBackPressedCallback {

    public final CarAdviewSingle activity;

    public CarAdviewSingle$1(CarAdviewSingle activity1) {
        super(true);
        activity = activity1;
    }

    @Override
    public final void handleOnBackPressed() {
        Activity activity1 = activity;
        activity1.finish();
        activity1.overridePendingTransition(R.anim.anim_actdown, R.anim.anim_actdown);
    }
}
