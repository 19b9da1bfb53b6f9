package com.dalvoto.widgets.wheel.widget.adapters;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T extends Object> extends AbstractWheelTextAdapter {

	/**
	 * Marked final, so subclasses cannot change the count, whatever the element type T.
	 */
	@Override
	public final int getItemsCount() {
		throw null;
	}
}
