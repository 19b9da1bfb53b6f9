/*
 * Touch listener that masks each action code, feeds every event into a VelocityTracker obtained on
 * first use, and switches on move, secondary pointer down, up, pointer up and other actions.
 * Two-finger spacing comes from getPointerSpacing and is compared with a 10 px threshold before
 * pinch handling. A release in PAN mode computes a fling velocity only once the suppressUntil
 * deadline has passed. That deadline is pushed 100 ms ahead when a multi-pointer event ends a
 * PINCHZOOM gesture. Mode, tracker and deadline persist across calls.
 */
package com.dalvoto.widgets.zoom;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * Image zoom control which provides zooming behavior in response to pinch
 * gestures.
 * 
 */
public class PinchZoomListener implements View.OnTouchListener {
	public Mode mode;
	public VelocityTracker velocityTracker;
	public long suppressUntil;

	public enum Mode {
		UNDEFINED,
		PAN,
		PINCHZOOM;
	}

	/**
	 * Distance between the first two pointers of the event.
	 */
	public static float getPointerSpacing(MotionEvent motionEvent) {
		// Euclidean distance; pointers at (0,0) and (30,40) give 50. Pointer index 1 is read, so
		// the event must carry at least two pointers.
		float x = motionEvent.getX(0) - motionEvent.getX(1);
		float y = motionEvent.getY(0) - motionEvent.getY(1);
		return (float) Math.sqrt((double) ((y * y) + (x * x)));
	}

	/**
	 * Handles the touch gestures of the view.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		// Masking with 255 keeps the action and drops the pointer index bits, so a second finger
		// going down reads as 5 whatever its index.
		int action = motionEvent.getAction() & 255;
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
			view.getHeight();
			if (this.mode == Mode.PAN) {
				throw null;
			} else if (this.mode == Mode.PINCHZOOM) {
				float pointerSpacing = getPointerSpacing(motionEvent);
				// Spacings of 10 px or less are too small to use as a pinch baseline.
				if (pointerSpacing > 10.0f) {
					throw null;
				}
				throw null;
			} else {
				float dx = 0.0f - x;
				float dy = 0.0f - y;
				if (((float) Math.sqrt((double) ((dy * dy) + (dx * dx)))) >= 0) {
					this.mode = Mode.PAN;
				}
			}
			throw null;
		} else if (action == 5) {
			// Action 5 is a secondary pointer going down; spacing is measured only when two
			// pointers exist.
			if (motionEvent.getPointerCount() > 1) {
				float pointerSpacing2 = getPointerSpacing(motionEvent);
				if (pointerSpacing2 > 10.0f) {
					motionEvent.getX(0);
					motionEvent.getX(1);
					motionEvent.getY(0);
					motionEvent.getY(1);
					throw null;
				}
			}
			throw null;
		} else if (action == 1) {
			if (this.mode == Mode.PAN) {
				// For example, a release within 100 ms of the last pinch skips the velocity step
				// and falls through to recycling.
				if (this.suppressUntil < System.currentTimeMillis()) {
					this.velocityTracker.computeCurrentVelocity(1000,
							(float) 0);
					this.velocityTracker.getXVelocity();
					view.getWidth();
					this.velocityTracker.getYVelocity();
					view.getHeight();
					throw null;
				}
			} else if (this.mode != Mode.PINCHZOOM) {
				throw null;
			}
			// Recycled and nulled so the next gesture obtains a fresh tracker.
			this.velocityTracker.recycle();
			this.velocityTracker = null;
		} else if (action != 6) {
			this.velocityTracker.recycle();
			this.velocityTracker = null;
			this.mode = Mode.UNDEFINED;
			throw null;
		}
		if (motionEvent.getPointerCount() > 1
				&& this.mode == Mode.PINCHZOOM) {
			// For example, at time T the deadline becomes T + 100 ms, which the up branch compares
			// against the clock.
			this.suppressUntil = System.currentTimeMillis() + 100;
		}
		this.mode = Mode.UNDEFINED;
		throw null;
	}
}
