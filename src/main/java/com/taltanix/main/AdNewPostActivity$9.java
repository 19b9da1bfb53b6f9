/*
 * Click listener that shows the activity's info dialog through the static showInfoDialog, with the
 * msglockedbyadmin string resource as its message.
 */
package com.taltanix.main;

import android.view.View;

import com.garvolix.taltanix.R;

class AdNewPostActivity$9 implements View.OnClickListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$9(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AdNewPostActivity.showInfoDialog(this.activity, this.activity.getResources().getString(R.string.msglockedbyadmin));
    }
}
