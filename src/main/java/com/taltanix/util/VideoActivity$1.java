/*
 * Handles back for VideoActivity: it leaves fullscreen video first, else steps back in the web
 * view history, and finishes the activity only when neither applies.
 */
package com.taltanix.util;

import androidx.activity.OnBackPressedCallback;

class VideoActivity$1 extends OnBackPressedCallback {
    public final VideoActivity activity;

    public VideoActivity$1(VideoActivity activity) {
        // Enabled from the start, so it intercepts every back press while registered.
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        VideoActivity activity = this.activity;
        if (activity.webChromeClient.isVideoFullscreen) {
            activity.webChromeClient.onHideCustomView();
        } else if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
