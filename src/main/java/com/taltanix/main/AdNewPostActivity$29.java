/*
 * When the view is tapped, opens the page stored in Url.sellerGuideUrl in a browser through
 * Utility.openUrlInBrowser, with the activity as context.
 */
package com.taltanix.main;

import android.view.View;

import com.taltanix.util.Url;
import com.taltanix.util.Utility;

class AdNewPostActivity$29 implements View.OnClickListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$29(AdNewPostActivity adNewPostActivity) {
        this.activity = adNewPostActivity;
    }

    @Override 
    public final void onClick(View view) {
        Utility.openUrlInBrowser(this.activity, Url.sellerGuideUrl);
    }
}
