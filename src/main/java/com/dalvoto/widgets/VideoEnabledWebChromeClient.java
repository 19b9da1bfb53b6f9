/*
 * Moves the fullscreen view that a page asks for into videoView and hides nonVideoView;
 * onHideCustomView reverses this and releases the WebView's callback. nonVideoView and videoView
 * are assigned from outside, and both must be set before a page enters fullscreen, because neither
 * method checks them for null. isVideoFullscreen carries the state from the show call to the hide
 * call.
 */
package com.dalvoto.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Moves the custom view a page shows for fullscreen video into videoView and hides nonVideoView
 * while it plays; hiding it restores both and tells toggledFullscreenCallback.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void onToggledFullscreen(boolean fullscreen);
    }

    public View nonVideoView;
    public ViewGroup videoView;
    public View loadingView;
    public VideoEnabledWebView webView;
    public boolean isVideoFullscreen;
    public ToggledFullscreenCallback toggledFullscreenCallback;
    public CustomViewCallback videoViewCallback;

    public VideoEnabledWebChromeClient() {
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        isVideoFullscreen = true;
        videoViewCallback = callback;
        nonVideoView.setVisibility(View.INVISIBLE);
        // MATCH_PARENT in both directions makes the page's view fill videoView.
        videoView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.onToggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // A hide without an earlier show returns here, so the views and callbacks change only once
        // for each show.
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;
        videoView.setVisibility(View.INVISIBLE);
        videoView.removeAllViews();
        nonVideoView.setVisibility(View.VISIBLE);
        if (videoViewCallback != null) {
            // The WebView's callback is used once and then dropped, so a second hide cannot call
            // it again.
            videoViewCallback.onCustomViewHidden();
            videoViewCallback = null;
        }
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.onToggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The view is shown while the video buffers; without a loadingView the platform default is
        // returned.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }
}
