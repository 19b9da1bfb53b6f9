/*
 * Text adapter whose final getItemsCount always reports exactly one item.
 */
package com.dalvoto.widgets.wheel.widget.adapters;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	@Override
	public final int getItemsCount() {
		return 1;
	}
}
