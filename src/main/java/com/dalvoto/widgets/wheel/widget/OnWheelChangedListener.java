package com.dalvoto.widgets.wheel.widget;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
}
