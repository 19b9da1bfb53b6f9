/*
 * Runs when a model dialog closes, but acts only when ModelList holds exactly one entry. If the
 * dialog reports a change, it clicks the done action, which sends the result back with isFromOk.
 * Otherwise it goes through the back dispatcher, which returns the result with isBackPress. With
 * more than one entry, the list stays open.
 */
package com.taltanix.main;

import android.content.DialogInterface;

import com.taltanix.handler.MultiChoiceDialogforModel;
import com.garvolix.taltanix.R;

class ModelList$3$1 implements DialogInterface.OnDismissListener {
    public final ModelList$3 outer;
    public final MultiChoiceDialogforModel dialog;

    public ModelList$3$1(ModelList$3 _this, MultiChoiceDialogforModel _dialog) {
        outer = _this;
        dialog = _dialog;

    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // With a single make the list closes as soon as its dialog does
        if (outer.outer.allData != null && outer.outer.allData.size() == 1) {
            // Clicking the done action's view sends the result back through the same path as
            // tapping the menu item.
            if (dialog.changed)
                outer.outer.findViewById(R.id.action_addpost).performClick();
            else
                outer.outer.getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
