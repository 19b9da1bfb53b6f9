/*
 * Asks the parent not to intercept this touch gesture, so the view keeps it; returning false still
 * lets the view handle the event.
 */
package com.taltanix.main.inbox.activitys;

import android.view.MotionEvent;
import android.view.View;

public final class TouchDisallowListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
