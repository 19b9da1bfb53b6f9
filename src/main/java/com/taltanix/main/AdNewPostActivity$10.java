/*
 * Click listener that shows the R.string.msginfoTaxfree text in an info dialog through
 * AdNewPostActivity.showInfoDialog.
 */
package com.taltanix.main;

import android.view.View;

import com.garvolix.taltanix.R;

class AdNewPostActivity$10 implements View.OnClickListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$10(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AdNewPostActivity.showInfoDialog(activity, activity.getResources().getString(R.string.msginfoTaxfree));
    }
}
