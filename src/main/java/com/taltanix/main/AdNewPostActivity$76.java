/*
 * Touch listener that moves focus to the touched view and returns false, so normal touch handling
 * continues.
 */
package com.taltanix.main;

import android.view.MotionEvent;
import android.view.View;

class AdNewPostActivity$76 implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        view.requestFocusFromTouch();
        return false;
    }
}
