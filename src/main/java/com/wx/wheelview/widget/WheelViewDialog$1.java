/*
 * Listener that receives item selections from a WheelView through its OnWheelItemSelectedListener
 * callback.
 */
package com.wx.wheelview.widget;

class WheelViewDialog$1 implements WheelView.OnWheelItemSelectedListener<Object> {

    @Override
    public final void onItemSelected(int position, Object item) {
        throw null;
    }

}
