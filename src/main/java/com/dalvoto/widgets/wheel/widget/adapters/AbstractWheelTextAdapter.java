/*
 * Abstract layer that adds no members of its own to AbstractWheelAdapter; each adapter shown here
 * extends it.
 */
package com.dalvoto.widgets.wheel.widget.adapters;

public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
}
