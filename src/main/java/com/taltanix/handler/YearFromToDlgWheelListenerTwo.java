package com.taltanix.handler;

import com.wx.wheelview.widget.WheelView;

/**
 * Listener for WheelView item selection, which is passed the selected position and the item
 * object.
 */
class YearFromToDlgWheelListenerTwo implements WheelView.OnWheelItemSelectedListener {
    @Override
    public final void onItemSelected(int position, Object item) {
        throw null;
    }
}
