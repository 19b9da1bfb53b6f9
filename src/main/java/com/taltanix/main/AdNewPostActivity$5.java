/*
 * Click listener that opens Url.carPhotoGuideUrl through Utility.openUrlInBrowser, using the
 * activity as context.
 */
package com.taltanix.main;

import android.view.View;

import com.taltanix.util.Url;
import com.taltanix.util.Utility;

class AdNewPostActivity$5 implements View.OnClickListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$5(AdNewPostActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Utility.openUrlInBrowser(this.activity, Url.carPhotoGuideUrl);
    }
}
