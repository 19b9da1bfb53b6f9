/*
 * A Handler subclass that overrides handleMessage for queued messages.
 */
package com.dalvoto.widgets.zoom;

import android.os.Handler;
import android.os.Message;

class PinchZoomListener$1 extends Handler {

	@Override
	public final void handleMessage(Message message) {
		throw null;
	}
}
