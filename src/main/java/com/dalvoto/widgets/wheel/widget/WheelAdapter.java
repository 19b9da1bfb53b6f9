package com.dalvoto.widgets.wheel.widget;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
}
