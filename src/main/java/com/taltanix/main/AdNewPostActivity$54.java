/*
 * Dismiss listener that interrupts the activity's running worker thread and empties makeItems when
 * the dialog closes.
 */
package com.taltanix.main;

import android.content.DialogInterface;

class AdNewPostActivity$54 implements DialogInterface.OnDismissListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$54(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AdNewPostActivity activity = this.activity;
        // A null, finished or already interrupted thread is left alone, and makeItems is then
        // kept.
        if (activity.workerThread != null && activity.workerThread.isAlive() && !activity.workerThread.isInterrupted()) {
            activity.workerThread.interrupt();
            activity.makeItems.clear();
        }
    }
}
