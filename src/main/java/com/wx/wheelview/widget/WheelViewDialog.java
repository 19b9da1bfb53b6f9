/*
 * Generic click handler for Android views, with an empty nested listener interface parameterised
 * by the item type.
 */
package com.wx.wheelview.widget;

import android.view.View;

public class WheelViewDialog<T> implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        throw null;
    }

    public interface OnDialogItemClickListener<T> {

    }

}
