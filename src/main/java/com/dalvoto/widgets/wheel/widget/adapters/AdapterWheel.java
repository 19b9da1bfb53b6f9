/*
 * Text adapter whose getItemsCount is final, so subclasses cannot override the count.
 */
package com.dalvoto.widgets.wheel.widget.adapters;

public class AdapterWheel extends AbstractWheelTextAdapter {

	@Override
	public final int getItemsCount() {
		throw null;
	}
}
