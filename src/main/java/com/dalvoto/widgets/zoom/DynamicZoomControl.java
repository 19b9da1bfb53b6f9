/*
 * Receives Observable notifications through its Observer update method.
 */
package com.dalvoto.widgets.zoom;

import java.util.Observable;
import java.util.Observer;

public class DynamicZoomControl implements Observer {

	@Override
	public final void update(Observable observable, Object obj) {
		throw null;
	}
}
