/*
 * Dismiss listener that acts only when isFirstLoad is set, as $58, $59 and $60 do. It then opens
 * OwnAdActivity and finishes this activity; otherwise the dismiss does nothing further.
 */
package com.taltanix.main;

import android.content.DialogInterface;
import android.content.Intent;

class AdNewPostActivity$61 implements DialogInterface.OnDismissListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$61(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AdNewPostActivity activity = this.activity;
        if (activity.isFirstLoad) {
            activity.startActivity(new Intent(activity, OwnAdActivity.class));
            activity.finish();
        }
    }
}
