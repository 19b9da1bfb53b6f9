/*
 * On every touch, moves focus to the touched view and hides the keyboard, then returns false so
 * the view still handles the touch itself.
 */
package com.taltanix.main;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

class AdNewPostActivity$4 implements View.OnTouchListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$4(AdNewPostActivity adNewPostActivity) {
        this.activity = adNewPostActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        view.requestFocusFromTouch();
        ArrayList list = AdNewPostActivity.imageList;
        this.activity.hideKeyboard();
        return false;
    }
}
