/*
 * Hides the menu container once its fade-out ends, so it no longer takes space or receives
 * touches.
 */
package com.taltanix.main.inbox.activitys

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideFabMenuListener(private val activity: ConversationDiscussionActivity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        activity.fabContainer.visibility = View.GONE
    }
}
