/*
 * Click listener for a dialog: it dismisses the dialog, then checks without animation the
 * RadioButton in activity.container tagged with the current user id.
 */
package com.taltanix.main;

import android.view.View;

import com.taltanix.util.Utility;
import com.rey.material.app.Dialog;
import com.rey.material.widget.RadioButton;

class AdNewPostActivity$52 implements View.OnClickListener {
    public final AdNewPostActivity activity;
    public final Dialog dialog;

    public AdNewPostActivity$52(AdNewPostActivity adNewPostActivity, Dialog dialog) {
        this.activity = adNewPostActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        // findViewWithTag compares tags with equals, so the button's tag must equal the value
        // Utility.getUserId returns, type included; with no match nothing is checked.
        RadioButton button =  (RadioButton) activity.container.findViewWithTag(Utility.getUserId());
        if(button != null){
            button.setCheckedImmediately(true);
        }
    }
}
