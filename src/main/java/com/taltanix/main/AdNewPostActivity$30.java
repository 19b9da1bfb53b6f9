/*
 * Lets a view inside the activity's scrollView keep touch gestures for itself.
 */
package com.taltanix.main;

import android.view.MotionEvent;
import android.view.View;

class AdNewPostActivity$30 implements View.OnTouchListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$30(AdNewPostActivity adNewPostActivity) {
        this.activity = adNewPostActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.scrollView.requestDisallowInterceptTouchEvent(true);
        // Masking with 255 gives the action code, and 1 is ACTION_UP. Once the finger lifts, the
        // scroll view may intercept again. Returning false leaves the touch to the view's own
        // handling.
        if ((motionEvent.getAction() & 255) == 1) {
            this.activity.scrollView.requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }
}
