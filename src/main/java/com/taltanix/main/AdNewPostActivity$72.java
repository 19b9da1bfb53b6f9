/*
 * Click listener that confirms removal of exchange info. It clears exchangeInfo in formData, sets
 * the captured exchangeKey to false and submits exchangeInfo as JSON null. It then refreshes the
 * section with fillExchangeSection and closes the dialog.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;

import org.json.JSONObject;

class AdNewPostActivity$72 implements View.OnClickListener {
    public final AdNewPostActivity activity;
    public final String exchangeKey;
    public final Dialog dialog;

    public AdNewPostActivity$72(AdNewPostActivity activity, String exchangeKey, Dialog dialog) {
        this.activity = activity;
        this.exchangeKey = exchangeKey;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        AdNewPostActivity activity = this.activity;

        try {
            activity.formData.remove("exchangeInfo");
            activity.formData.put(this.exchangeKey, false);
            JSONObject changes = (new JSONObject()).put("exchangeInfo", JSONObject.NULL);
            activity.submitPost(changes);
            activity.fillExchangeSection();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try, so the dialog closes even when a step above throws.
        this.dialog.dismiss();
    }
}
