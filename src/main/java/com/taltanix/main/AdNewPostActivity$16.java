/*
 * Click listener that starts a GetViRegnoData task with the EditText's text, or shows the
 * R.string.emptyApRegNo info dialog when the trimmed text is empty.
 */
package com.taltanix.main;

import android.view.View;

import com.garvolix.taltanix.R;
import com.rey.material.widget.EditText;

class AdNewPostActivity$16 implements View.OnClickListener {
    public final AdNewPostActivity activity;

    public final EditText editText;

    public AdNewPostActivity$16(AdNewPostActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        if (editText.getText().toString().trim().length() > 0) {
            activity.lastCountryText = editText.getText().toString().trim();
            // The task gets the untrimmed text while lastCountryText keeps the trimmed one; input
            // of spaces only never gets here.
            activity.new GetViRegnoData(editText.getText().toString()).execute();
        } else {
            AdNewPostActivity.showInfoDialog(activity, activity.getString(R.string.emptyApRegNo));
        }
    }
}
