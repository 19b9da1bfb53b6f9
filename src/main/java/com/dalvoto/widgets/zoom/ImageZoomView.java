package com.dalvoto.widgets.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * View dedicated to the display of an image within a ZoomState.
 * 
 */
public class ImageZoomView extends View implements Observer {
	public Bitmap image;
    public ZoomState zoomState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectQuotient getAspectQuotient() {
        return null;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Drawing needs both an image and a zoom state; if either is null, nothing is drawn.
		if (this.image != null && this.zoomState != null) {
			throw null;
		}
	}

	@Override
	public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
		super.onLayout(z, i, i2, i3, i4);
		this.image.getWidth();
		this.image.getHeight();
		throw null;
	}

	public void setImage(Bitmap bitmap) {
		this.image = bitmap;
		getWidth();
		getHeight();
		this.image.getWidth();
		this.image.getHeight();
		throw null;
	}

	/**
	 * Unregister from the previous state first, so it no longer triggers redraws of this view.
	 */
	public void setZoomState(ZoomState zoomState) {
		if (this.zoomState != null) {
			this.zoomState.deleteObserver(this);
		}
		this.zoomState = zoomState;
		// The new state must not be null, because this view registers itself on it.
		this.zoomState.addObserver(this);
		invalidate();
	}

	/**
	 * Implements method of observer interface to receive updates to the zoom
	 * state. Invalidates view so as to ensure redraw.
	 */
	@Override
	public final void update(Observable observable, Object obj) {
		// Invalidating only schedules a redraw, so several updates before the next frame cost one
		// draw.
		invalidate();
	}
}
