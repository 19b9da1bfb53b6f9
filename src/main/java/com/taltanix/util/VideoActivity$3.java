/*
 * Switches the activity window between fullscreen video and normal mode whenever the chrome client
 * reports a toggle, changing window flags, system UI visibility and the action bar together.
 */
package com.taltanix.util;

import android.view.View;
import android.view.WindowManager;

import com.dalvoto.widgets.VideoEnabledWebChromeClient;

class VideoActivity$3 implements VideoEnabledWebChromeClient.ToggledFullscreenCallback {
    public final VideoActivity activity;

    public VideoActivity$3(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onToggledFullscreen(boolean fullscreen) {
        VideoActivity activity = this.activity;
        if (fullscreen) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            // Setting the attributes back is what applies the changed flags to the window.
            activity.getWindow().setAttributes(attributes);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            activity.getSupportActionBar().hide();
        } else {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            // Masking with the complement clears only these two flags and leaves any other window
            // flags as they were.
            attributes.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity.getWindow().setAttributes(attributes);
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
            activity.getSupportActionBar().show();
        }
    }
}
