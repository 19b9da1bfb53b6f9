package com.taltanix.util;

import android.webkit.WebView;

import com.dalvoto.widgets.VideoEnabledWebChromeClient;

/**
 * Chrome client that keeps its superclass's video handling and does nothing on page loading
 * progress.
 */
class VideoActivity$2 extends VideoEnabledWebChromeClient {
    @Override
    public final void onProgressChanged(WebView view, int progress) {
    }

    public VideoActivity$2() {
    }
}
