/*
 * Shows a character count for an EditText on counterView as the length, a slash and 150; for
 * example, 12 characters give "12/150".
 */
package com.taltanix.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.rey.material.widget.TextView;

class AdNewPostActivity$32 implements TextWatcher {
    public final EditText editText;
    public final TextView counterView;

    public AdNewPostActivity$32(EditText editText, TextView textView) {
        this.editText = editText;
        this.counterView = textView;
    }

    @Override 
    public final void afterTextChanged(Editable editable) {
    }

    @Override 
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override 
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The length is read from the EditText itself rather than from the charSequence argument;
        // the other two callbacks do nothing.
        this.counterView.setText(this.editText.getText().toString().length() + "/150");
    }
}
