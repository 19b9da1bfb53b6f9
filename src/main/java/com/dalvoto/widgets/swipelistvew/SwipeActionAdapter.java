/*
 * Wraps another BaseAdapter and passes its count, items, ids and view types through unchanged.
 * Each row view is placed in a FrameLayout: the first children are one background for each
 * direction registered with addBackground, and the last child is the wrapped row. setListView must
 * be called before any row receives a touch, because each frame forwards its events to
 * touchListener. The touch listener finds frames by their class tag and moves the last child, so
 * the order of backgrounds first and content last must hold.
 */
package com.dalvoto.widgets.swipelistvew;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.HashMap;

/**
 * Wraps a list adapter so its rows can be swiped left or right. Each row sits in a frame over
 * the background layouts added with addBackground; the background of the current direction shows
 * while the row is dragged, and swipeActionListener is told when a swipe ends.
 */
public class SwipeActionAdapter extends BaseAdapter {

    public interface SwipeActionListener {
        boolean hasActions(int position, SwipeDirection direction);

        boolean shouldDismiss(SwipeDirection direction);

        void onSwipe(int[] position, SwipeDirection[] direction);
    }

    public final BaseAdapter adapter;
    /**
     * The value is copied into the touch listener only in setListView, so changing it afterwards
     * has no effect on an existing listener.
     */
    public boolean dimBackgrounds = false;
    /**
     * directionFor tests the far fraction first. With 0.5 and 0.25, a drag over 30% of the row
     * width is normal and a drag over 60% is far.
     */
    public float farSwipeFraction = 0.5f;
    public float normalSwipeFraction = 0.25f;
    public HashMap<SwipeDirection, Integer> backgroundResIds = new HashMap<>();
    public SwipeActionListener swipeActionListener;
    public ListView listView;
    public SwipeActionTouchListener touchListener;

    public SwipeActionAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // Changes in the wrapped adapter are passed on so that the list built on this wrapper
        // refreshes as well.
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        touchListener = new SwipeActionTouchListener(this, listView);
        // A new listener is created on each call, so only the most recent ListView receives
        // swipes.
        touchListener.dimBackgrounds = dimBackgrounds;
        listView.setOnTouchListener(touchListener);
    }

    public void addBackground(int layoutId, SwipeDirection direction) {
        backgroundResIds.put(direction, layoutId);
    }

    /**
     * Frame events arrive in frame coordinates. Shifting them by the frame's left and top puts
     * them in the list coordinates that pointToPosition expects. A copy is offset so the original
     * event stays unchanged for the frame's children, and the copy is recycled after use.
     */
    private boolean swipeTouch(View row, MotionEvent event) {
        MotionEvent inList = MotionEvent.obtain(event);
        inList.offsetLocation(row.getLeft(), row.getTop());
        boolean swiping = touchListener.onTouch(listView, inList);
        inList.recycle();
        return swiping;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout frame;
        View content;
        // A reused frame is recognised by its class tag. Its last child is the old content, which
        // is handed to the wrapped adapter to reuse.
        if (convertView instanceof FrameLayout && convertView.getTag() == SwipeActionAdapter.class) {
            frame = (FrameLayout) convertView;
            View old = frame.getChildAt(frame.getChildCount() - 1);
            content = adapter.getView(position, old, frame);
            // When the wrapped adapter returns a new view, it replaces the old one at the end of
            // the frame, so the content stays the last child.
            if (content != old) {
                frame.removeView(old);
                frame.addView(content);
            }
        } else {
            // Rows with their own click listeners take the touch from the list, so the frame shows
            // it to the swipe listener first, in list coordinates, and keeps it once a swipe starts.
            frame = new FrameLayout(parent.getContext()) {
                @Override
                public boolean onInterceptTouchEvent(MotionEvent event) {
                    return swipeTouch(this, event);
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    return swipeTouch(this, event);
                }
            };
            frame.setTag(SwipeActionAdapter.class);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Backgrounds are added in enum order, start invisible and are tagged with their
            // direction, which showBackground compares against. They are inflated only when a
            // frame is created, so addBackground after rows exist affects only new frames.
            for (SwipeDirection direction : SwipeDirection.values()) {
                Integer res = backgroundResIds.get(direction);
                if (res != null) {
                    View background = inflater.inflate(res, frame, false);
                    background.setTag(direction);
                    background.setVisibility(View.INVISIBLE);
                    frame.addView(background);
                }
            }
            content = adapter.getView(position, null, frame);
            frame.addView(content);
        }
        // A reused frame may still have an offset left from a swipe, so the content is reset to
        // its resting place.
        content.setTranslationX(0);
        return frame;
    }
}
