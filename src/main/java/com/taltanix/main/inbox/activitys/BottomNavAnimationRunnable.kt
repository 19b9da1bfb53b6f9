/*
 * Slides the conversation list's bottom navigation bar over 200 ms, by the mode given at
 * construction: MODE_SHOW moves it back to translation 0, and any other value pushes it down by
 * its own height, out of view.
 */
package com.taltanix.main.inbox.activitys

class BottomNavAnimationRunnable(
    private val activity: ConversationListActivity,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            MODE_SHOW -> {
                activity.bottomNavigationView.animate()
                    .translationY(0f)
                    .setDuration(200)
                    .start()
            }
            else -> {
                activity.bottomNavigationView.animate()
                    .translationY(activity.bottomNavigationView.height.toFloat())
                    .setDuration(200)
                    .start()
            }
        }
    }

    companion object {
        const val MODE_SHOW: Int = 0
    }
}
