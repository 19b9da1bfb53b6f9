/*
 * Focus listener that copies the trimmed text of the bound EditText into the activity's
 * lastCountryText whenever focus changes, both on gaining and losing it, since hasFocus is
 * ignored.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.widget.EditText;

class AdNewPostActivity$15 implements View.OnFocusChangeListener {
    public final AdNewPostActivity activity;

    public final EditText editText;

    public AdNewPostActivity$15(AdNewPostActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        String lastCountryText = editText.getText().toString().trim();
        activity.lastCountryText = lastCountryText;
    }
}
