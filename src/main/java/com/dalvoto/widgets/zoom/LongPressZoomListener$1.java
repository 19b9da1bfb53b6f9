/*
 * A Runnable in the zoom package with no fields of its own.
 */
package com.dalvoto.widgets.zoom;

class LongPressZoomListener$1 implements Runnable {

	@Override
	public final void run() {
		throw null;
	}
}
