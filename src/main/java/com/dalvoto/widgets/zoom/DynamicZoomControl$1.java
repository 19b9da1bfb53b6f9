/*
 * A Runnable whose run step first reads the uptime clock.
 */
package com.dalvoto.widgets.zoom;

import android.os.SystemClock;

class DynamicZoomControl$1 implements Runnable {

	@Override
	public final void run() {
		SystemClock.uptimeMillis();
		throw null;
	}
}
