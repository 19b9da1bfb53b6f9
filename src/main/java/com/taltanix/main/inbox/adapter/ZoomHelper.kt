package com.taltanix.main.inbox.adapter

import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

object ZoomHelper {

    /**
     * Lets a pinch enlarge the loaded picture in place, up to the bitmap's own resolution (at
     * least twice the view's size). The view springs back when the finger is lifted. Returning
     * false outside a pinch keeps plain taps going to the view's click listener.
     */
    fun addZoomToTarget(target: ImageView, bitmap: Bitmap) {
        val maxScale = if (target.width > 0) maxOf(2f, bitmap.width.toFloat() / target.width) else 2f
        val detector = ScaleGestureDetector(target.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val scale = (target.scaleX * detector.scaleFactor).coerceIn(1f, maxScale)
                target.scaleX = scale
                target.scaleY = scale
                return true
            }
        })
        target.setOnTouchListener { view, event ->
            detector.onTouchEvent(event)
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                view.scaleX = 1f
                view.scaleY = 1f
            }
            detector.isInProgress
        }
    }
}
