/*
 * Touch listener that feeds every event into a VelocityTracker obtained on first use, then
 * branches on the raw action code (0 down, 1 up, 2 move). Mode and the last touch Y persist
 * between calls, so each move is measured against the state left by earlier events. A move in
 * UNDEFINED mode switches to PAN and records Y. Any other action code, such as cancel, recycles
 * the tracker, clears pending view callbacks and resets the mode to UNDEFINED.
 */
package com.dalvoto.widgets.zoom;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * Image zoom control which provides zooming behavior in response to long-press
 * gestures.
 * 
 */
public class LongPressZoomListener implements View.OnTouchListener {
	public Mode mode;
	public float touchY;
	public VelocityTracker velocityTracker;

	/**
	 * Touch interaction modes.
	 * 
	 */
    public enum Mode {
		UNDEFINED,
		PAN,
		ZOOM;
	}

	/**
	 * Handles the touch gestures of the view.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		int action = motionEvent.getAction();
		float x = motionEvent.getX();
		float y = motionEvent.getY();
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(motionEvent);
		if (action == 0) {
			throw null;
		} else if (action == 2) {
			view.getWidth();
			// Vertical drag since the stored Y as a fraction of view height; for example, dragging
			// 100 px down on a 400 px view gives 0.25.
			float currentSpan = (y - this.touchY) / ((float) view.getHeight());
			if (this.mode == Mode.ZOOM) {
				// Maps span to a zoom factor: 0.25 gives 20^-0.25 ≈ 0.47, -0.25 gives about 2.11,
				// and 0 gives 1.
				Math.pow(20.0D, (double) (-currentSpan));
				view.getWidth();
				view.getHeight();
				throw null;
			} else if (this.mode == Mode.PAN) {
				throw null;
			} else {
				float dx = 0.0f - x;
				float dy = 0.0f - y;
				if (((float) Math.sqrt((double) ((dy * dy) + (dx * dx)))) >= 0) {
					view.removeCallbacks(null);
					this.mode = Mode.PAN;
				}
				// Stored so the next move is measured from this point.
				this.touchY = y;
			}
		} else if (action == 1) {
			if (this.mode != Mode.PAN) {
				throw null;
			}
			// Units of 1000 make the velocities pixels per second.
			this.velocityTracker.computeCurrentVelocity(1000, (float) 0);
			this.velocityTracker.getXVelocity();
			view.getWidth();
			this.velocityTracker.getYVelocity();
			view.getHeight();
			throw null;
		} else {
			this.velocityTracker.recycle();
			// Nulled so the next event obtains a fresh tracker.
			this.velocityTracker = null;
			view.removeCallbacks(null);
			this.mode = Mode.UNDEFINED;
		}
		return true;
	}
}
