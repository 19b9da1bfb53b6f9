/*
 * Runs a deferred layout step on the discussion screen, chosen by mode. Modes 0 and 3 set the
 * list's bottom margin to the block-user view's height minus 310. Modes 2, 4 and any unlisted
 * value use minus 300, so a 400 px view gives 90 or 100. Mode 1 smooth-scrolls to the last
 * message.
 */
package com.taltanix.main.inbox.activitys

class ConversationScrollRunnable(
    private val activity: ConversationDiscussionActivity,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // The height is read when the runnable runs, so it must be posted after layout;
                // before layout the height is 0 and the margin comes out negative.
                activity.setRecyclerBottomMargin(activity.llBlockUserview.height - 310)
            }
            2 -> {
                activity.setRecyclerBottomMargin(activity.llBlockUserview.height - 300)
            }
            3 -> {
                activity.setRecyclerBottomMargin(activity.llBlockUserview.height - 310)
            }
            4 -> {
                activity.setRecyclerBottomMargin(activity.llBlockUserview.height - 300)
            }
            1 -> {
                activity.recyclerView.smoothScrollToPosition(
                    activity.chatAdapter.messages.size - 1
                )
            }
            else -> {
                activity.setRecyclerBottomMargin(activity.llBlockUserview.height - 300)
            }
        }
    }
}
