/*
 * Click listener that dismisses the captured dialog and then passes the captured changes object to
 * activity.submitPost, so confirming applies changes prepared before the dialog was shown.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;

import org.json.JSONObject;

class AdNewPostActivity$53 implements View.OnClickListener {
    public final AdNewPostActivity activity;
    public final Dialog dialog;
    public final JSONObject changes;

    public AdNewPostActivity$53(AdNewPostActivity activity, Dialog dialog, JSONObject changes) {
        this.activity = activity;
        this.dialog = dialog;
        this.changes = changes;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        this.activity.submitPost(this.changes);
    }
}
