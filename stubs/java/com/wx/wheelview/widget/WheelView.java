// Stand-in for the WheelView library (com.wx.wheelview), which no registry serves: a wheel picker,
// a list that shows three rows and settles on the row in the middle band, which is its selection.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView that is exactly three rows tall. It measures the adapter's first row once and pads
 * one row height above and below, so the middle band holds the selection. When scrolling goes
 * idle, settle rounds the top row's offset to the nearest row; for example, with 40 px rows,
 * padding 40 and the first child at top 10 for position 2, (40 − 10) / 40 = 0.75 rounds to 1,
 * giving position 3. It then clamps that position, snaps the row into the band and hands it to
 * selectPosition. selectPosition posts the listener call only for a changed position that is still
 * current when the post runs.
 */
public class WheelView<T> extends ListView {

    private static final int WHEEL_SIZE = 3;

    private List<T> mList = new ArrayList<>();
    private BaseWheelAdapter<T> mWheelAdapter;
    private int mCurrentPosition = -1;
    private int mItemHeight;
    private boolean mScrolling;
    private OnWheelItemSelectedListener<T> mOnWheelItemSelectedListener;
    private final Paint mLinePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipToPadding(false);
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    settle();
                } else {
                    mScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        mWheelAdapter = adapter;
        adapter.setData(mList);
        super.setAdapter(adapter);
    }

    /** Sets the items; without an adapter set first, the items are shown as text. */
    public void setWheelData(List<T> list) {
        mList = list;
        if (mWheelAdapter == null) {
            setWheelAdapter(new ArrayWheelAdapter<T>(getContext()));
        } else {
            mWheelAdapter.setData(list);
        }
        if (mCurrentPosition >= list.size()) {
            mCurrentPosition = list.size() - 1;
        }
        super.setSelectionFromTop(Math.max(mCurrentPosition, 0), 0);
    }

    /**
     * Turns the wheel to the item at position (held within the items). The listener hears of a
     * changed selection after the call returns.
     */
    @Override
    public void setSelection(int position) {
        int count = getWheelCount();
        if (count == 0) {
            return;
        }
        int target = Math.max(0, Math.min(position, count - 1));
        super.setSelectionFromTop(target, 0);
        selectPosition(target);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public T getSelectionItem() {
        int position = mCurrentPosition < 0 ? 0 : mCurrentPosition;
        if (position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    public int getWheelCount() {
        return mList == null ? 0 : mList.size();
    }

    /** True while the wheel is being dragged or flung and has not settled on an item. */
    public boolean isScrolling() {
        return mScrolling;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mOnWheelItemSelectedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mItemHeight == 0 && mWheelAdapter != null && mWheelAdapter.getCount() > 0) {
            View item = mWheelAdapter.getView(0, null, this);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mItemHeight = item.getMeasuredHeight();
            int band = mItemHeight * (WHEEL_SIZE / 2);
            setPadding(getPaddingLeft(), band, getPaddingRight(), band);
        }
        if (mItemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mItemHeight * WHEEL_SIZE, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mItemHeight > 0) {
            int top = getPaddingTop();
            canvas.drawLine(0, top, getWidth(), top, mLinePaint);
            canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
        }
    }

    /** Snaps the row nearest the middle band into it and selects that row. */
    private void settle() {
        if (getChildCount() == 0 || mItemHeight == 0) {
            mScrolling = false;
            return;
        }
        View first = getChildAt(0);
        int position = getFirstVisiblePosition() + Math.round((float) (getPaddingTop() - first.getTop()) / mItemHeight);
        position = Math.max(0, Math.min(position, getWheelCount() - 1));
        super.setSelectionFromTop(position, 0);
        mScrolling = false;
        selectPosition(position);
    }

    private void selectPosition(final int position) {
        if (position == mCurrentPosition) {
            return;
        }
        mCurrentPosition = position;
        post(new Runnable() {
            @Override
            public void run() {
                if (mOnWheelItemSelectedListener != null && position == mCurrentPosition) {
                    mOnWheelItemSelectedListener.onItemSelected(position, getSelectionItem());
                }
            }
        });
    }
}
