/*
 * Cancel listener whose callback does nothing, so cancelling the dialog adds no action.
 */
package com.taltanix.main;

import android.content.DialogInterface;

class AdNewPostActivity$55 implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }

    public AdNewPostActivity$55() {
    }
}
