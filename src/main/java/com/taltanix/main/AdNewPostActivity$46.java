/*
 * Click listener that shows the text of R.string.hybird_acc_hint_info through
 * AdNewPostActivity.showInfoDialog.
 */
package com.taltanix.main;

import android.view.View;

import com.garvolix.taltanix.R;

class AdNewPostActivity$46 implements View.OnClickListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$46(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AdNewPostActivity activity = this.activity;
        // The string is read from resources on each click.
        AdNewPostActivity.showInfoDialog(activity, activity.getResources().getString(R.string.hybird_acc_hint_info));
    }
}
