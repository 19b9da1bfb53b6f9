package com.dalvoto.widgets.wheel.widget;

/**
 * Wheel clicked listener interface.
 */
public interface OnWheelClickedListener {
}
