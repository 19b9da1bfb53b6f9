/*
 * Click listener that opens the activity's spinner by calling its performClick, so tapping this
 * view acts like tapping the spinner.
 */
package com.taltanix.main;

import android.view.View;

class AdNewPostActivity$8 implements View.OnClickListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$8(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.spinner.performClick();
    }
}
