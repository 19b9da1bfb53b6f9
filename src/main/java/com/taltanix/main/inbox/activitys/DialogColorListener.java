/*
 * Colors an AlertDialog's action buttons once the dialog is shown: build it with the dialog and
 * register it as that dialog's show listener. The buttons can only be fetched after showing, which
 * is why the work happens in onShow rather than in the constructor.
 */
package com.taltanix.main.inbox.activitys;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class DialogColorListener implements DialogInterface.OnShowListener {
    public final int variant;
    public final AlertDialog dialog;

    public DialogColorListener(AlertDialog dialog, int variant) {
        this.variant = variant;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = this.dialog;
        // Every variant value takes the same path: the positive and negative buttons both get the
        // same fixed color, and a null check skips any button the dialog lacks.
        switch (variant) {
            case 0:
                TextView b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (b != null) b.setTextColor(Color.parseColor("#0060E0"));
                TextView b1 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (b1 != null) b1.setTextColor(Color.parseColor("#0060E0"));
                break;
            default:
                TextView b2 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (b2 != null) b2.setTextColor(Color.parseColor("#0060E0"));
                TextView b3 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (b3 != null) b3.setTextColor(Color.parseColor("#0060E0"));
                break;
        }
    }
}
