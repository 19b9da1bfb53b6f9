/*
 * Click listener that dismisses activity.dialog, read at click time, so it closes whichever dialog
 * that field then holds.
 */
package com.taltanix.main;

import android.view.View;

class AdNewPostActivity$57 implements View.OnClickListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$57(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.dialog.dismiss();
    }
}
