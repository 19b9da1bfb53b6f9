package com.dalvoto.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.rey.material.widget.Spinner;

/**
 * A Spinner that reports a selection also when the item picked is the one already selected, so
 * picking the same action twice runs it twice.
 */
public class MySpinner extends Spinner {

    public OnItemSelectedListener selectedListener;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        selectedListener = listener;
        super.setOnItemSelectedListener(listener);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // The Spinner itself stays silent when the position does not change.
        boolean sameItem = position == getSelectedItemPosition();
        boolean handled = super.performItemClick(view, position, id);
        if (sameItem && selectedListener != null) {
            selectedListener.onItemSelected(this, view, position, id);
        }
        return handled;
    }
}
