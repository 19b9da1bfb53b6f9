/*
 * Touch listener for the ListView that runs row swipes in three phases. On down it records the
 * start point and finds the frame under it. On move it decides whether the gesture is a horizontal
 * swipe, then drags the content and shows the matching background. On up or cancel it animates the
 * content back or off the screen and reports the swipe. The gesture state is kept in row,
 * position, downX, downY, swiping and direction, and is reset on each down. The listener returns
 * false until a swipe starts, so taps and vertical scrolls still reach the list.
 */
package com.dalvoto.widgets.swipelistvew;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Drags the touched row of the list sideways, shows the background of the direction reached and
 * reports the swipe to the adapter's listener when the finger is lifted.
 */
public class SwipeActionTouchListener implements View.OnTouchListener {

    public final SwipeActionAdapter adapter;
    public final ListView listView;
    /**
     * Touch slop in pixels; a sideways drag must pass it before it counts as a swipe.
     */
    public final int slop;
    public boolean dimBackgrounds = false;
    public ViewGroup row;
    public int position = ListView.INVALID_POSITION;
    public float downX, downY;
    public boolean swiping;
    public SwipeDirection direction = SwipeDirection.DIRECTION_NEUTRAL;

    public SwipeActionTouchListener(SwipeActionAdapter adapter, ListView listView) {
        this.adapter = adapter;
        this.listView = listView;
        slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                direction = SwipeDirection.DIRECTION_NEUTRAL;
                // The child index is the adapter position less the first visible position. Only
                // frames tagged by SwipeActionAdapter can be swiped.
                position = listView.pointToPosition((int) downX, (int) downY);
                row = null;
                if (position != ListView.INVALID_POSITION) {
                    View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    if (child instanceof ViewGroup && child.getTag() == SwipeActionAdapter.class) {
                        row = (ViewGroup) child;
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (row == null) {
                    return false;
                }
                float dx = event.getX() - downX;
                // A swipe starts when the horizontal movement is larger than both the slop and the
                // vertical movement. For example, with slop 8, dx 12 and dy 5 start a swipe, while
                // dx 12 and dy 15 do not.
                if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    // The list is told not to intercept and is sent a cancel, so it drops the
                    // click or scroll it had started.
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    direction = directionFor(dx);
                    // A direction the listener has no action for is treated as neutral with no
                    // offset, so the row does not move that way.
                    if (direction != SwipeDirection.DIRECTION_NEUTRAL && !hasActions(direction)) {
                        direction = SwipeDirection.DIRECTION_NEUTRAL;
                        dx = 0;
                    }
                    content().setTranslationX(dx);
                    // The fraction is the dragged share of the row width and sets the background
                    // dimming.
                    showBackground(row, direction, Math.abs(dx) / row.getWidth());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (row == null || !swiping) {
                    row = null;
                    return false;
                }
                final ViewGroup swipedRow = row;
                final SwipeDirection swipedDirection = direction;
                final int swipedPosition = position;
                // Only a lift can dismiss, never a cancel. A non-neutral direction means
                // hasActions returned true, which requires a listener, so calling
                // swipeActionListener here cannot hit null.
                boolean dismiss = swipedDirection != SwipeDirection.DIRECTION_NEUTRAL
                        && event.getActionMasked() == MotionEvent.ACTION_UP
                        && adapter.swipeActionListener.shouldDismiss(swipedDirection);
                // A dismiss slides the content one full row width towards the swiped side;
                // otherwise the content slides back to 0. The values are copied into finals
                // because row and direction are reset before the 200 ms animation ends.
                float target = dismiss ? (swipedDirection.isLeft() ? -swipedRow.getWidth() : swipedRow.getWidth()) : 0;
                content().animate().translationX(target).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Once the animation ends, the backgrounds are hidden and the content
                        // offset is cleared, so the reused row looks normal again. Only after that
                        // is onSwipe called.
                        showBackground(swipedRow, SwipeDirection.DIRECTION_NEUTRAL, 0);
                        swipedRow.getChildAt(swipedRow.getChildCount() - 1).setTranslationX(0);
                        if (swipedDirection != SwipeDirection.DIRECTION_NEUTRAL) {
                            adapter.swipeActionListener.onSwipe(new int[]{swipedPosition}, new SwipeDirection[]{swipedDirection});
                        }
                    }
                });
                row = null;
                swiping = false;
                return true;
            default:
                return false;
        }
    }

    public SwipeDirection directionFor(float dx) {
        // Example with width 400, far 0.5 and normal 0.25: dx -250 gives 0.625, which is FAR_LEFT;
        // dx 120 gives 0.3, which is NORMAL_RIGHT; dx 50 gives 0.125, which is NEUTRAL.
        float fraction = Math.abs(dx) / row.getWidth();
        if (fraction >= adapter.farSwipeFraction) {
            return dx < 0 ? SwipeDirection.DIRECTION_FAR_LEFT : SwipeDirection.DIRECTION_FAR_RIGHT;
        }
        if (fraction >= adapter.normalSwipeFraction) {
            return dx < 0 ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
        }
        return SwipeDirection.DIRECTION_NEUTRAL;
    }

    public boolean hasActions(SwipeDirection swipeDirection) {
        return adapter.swipeActionListener != null && adapter.swipeActionListener.hasActions(position, swipeDirection);
    }

    public View content() {
        return row.getChildAt(row.getChildCount() - 1);
    }

    public void showBackground(ViewGroup target, SwipeDirection shown, float fraction) {
        // Every child except the last is a background. Each one is shown only when its tag equals
        // shown, so NEUTRAL hides all of them.
        for (int i = 0; i < target.getChildCount() - 1; i++) {
            View background = target.getChildAt(i);
            background.setVisibility(background.getTag() == shown ? View.VISIBLE : View.INVISIBLE);
            // When dimming is on, the alpha starts at 0.3 and grows with the fraction, up to 1; a
            // fraction of 0.4 gives 0.7.
            background.setAlpha(dimBackgrounds ? Math.min(1f, 0.3f + fraction) : 1f);
        }
    }
}
