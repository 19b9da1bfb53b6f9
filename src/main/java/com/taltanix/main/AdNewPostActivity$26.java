/*
 * Cancels a running load from the dialog by interrupting the activity's workerThread and then
 * dismissing the dialog. Interrupting only sets the thread's interrupt flag.
 */
package com.taltanix.main;

import android.view.View;

class AdNewPostActivity$26 implements View.OnClickListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$26(AdNewPostActivity adNewPostActivity) {
        this.activity = adNewPostActivity;
    }

    @Override
    public final void onClick(View view) {
        AdNewPostActivity adNewPostActivity = this.activity;
        adNewPostActivity.workerThread.interrupt();
        adNewPostActivity.dialog.dismiss();
    }
}
