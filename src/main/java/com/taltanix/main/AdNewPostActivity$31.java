/*
 * Saves a text field when it loses focus, the same way as AdNewPostActivity$28, but always through
 * putPost with no special keys. Blank text drops the key from formData and sends JSON null.
 * Otherwise toJsonPair builds the change, and the white background plus removal of the fieldErrors
 * entry clear any error. Gaining focus moves the cursor to the end of the text.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garvolix.taltanix.R;

import java.util.HashMap;

import org.json.JSONObject;

class AdNewPostActivity$31 implements View.OnFocusChangeListener {
    public final AdNewPostActivity activity;
    public final EditText editText;
    public final String key;
    public final LinearLayout layout;

    public AdNewPostActivity$31(AdNewPostActivity adNewPostActivity, EditText editText, String key, LinearLayout linearLayout) {
        this.activity = adNewPostActivity;
        this.editText = editText;
        this.key = key;
        this.layout = linearLayout;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        AdNewPostActivity adNewPostActivity = this.activity;
        // isDraftSaved is set whether focus is gained or lost.
        adNewPostActivity.isDraftSaved = true;
        EditText editText = this.editText;
        if (!hasFocus) {
            JSONObject changes = new JSONObject();
            try {
                // The text is trimmed only for the blank test: "  " counts as empty, while " ab "
                // is passed untrimmed to toJsonPair.
                if (("" + editText.getText()).trim().length() <= 0) {
                    adNewPostActivity.formData.remove(this.key);
                    changes.put(this.key, JSONObject.NULL);
                } else {
                    changes = adNewPostActivity.toJsonPair(this.key, "" + editText.getText());
                    this.layout.setBackgroundColor(adNewPostActivity.getResources().getColor(R.color.white));
                    HashMap<String, String> hashMap = adNewPostActivity.fieldErrors;
                    if (hashMap != null && hashMap.containsKey(this.key)) {
                        adNewPostActivity.fieldErrors.remove(this.key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // putPost runs even if toJsonPair threw; in that case changes is still the empty
            // object created above.
            adNewPostActivity.putPost(changes, false, 0L, true);
        } else {
            try {
                editText.setSelection(editText.getText().length());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
