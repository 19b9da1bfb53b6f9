/*
 * Click listener that forwards the tap to the activity's okButton through performClick, so both
 * views run the same OK handler.
 */
package com.taltanix.main;

import android.view.View;

class AdNewPostActivity$56 implements View.OnClickListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$56(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.okButton.performClick();
    }
}
