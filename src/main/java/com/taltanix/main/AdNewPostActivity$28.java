/*
 * Saves one text field of the post form when it loses focus. Blank text removes the key from
 * formData and sends it as JSON null. Other text is turned into a change by toJsonPair, and the
 * row's error mark is cleared. Changes to vin or registerNumber go out through a PutSketch task;
 * every other key goes through putPost. When the field gains focus, the cursor moves to the end of
 * the text.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.LinearLayout;

import com.garvolix.taltanix.R;
import com.rey.material.widget.EditText;

import java.util.HashMap;

import org.json.JSONObject;

class AdNewPostActivity$28 implements View.OnFocusChangeListener {
    public final AdNewPostActivity activity;
    public final EditText editText;
    public final String key;
    public final LinearLayout layout;

    public AdNewPostActivity$28(AdNewPostActivity adNewPostActivity, EditText editText, String key, LinearLayout linearLayout) {
        this.activity = adNewPostActivity;
        this.editText = editText;
        this.key = key;
        this.layout = linearLayout;
    }

    @Override 
    public final void onFocusChange(View view, boolean hasFocus) {
        String key = this.key;
        AdNewPostActivity adNewPostActivity = this.activity;
        // isDraftSaved is set on focus gain as well as on focus loss.
        adNewPostActivity.isDraftSaved = true;
        EditText editText = this.editText;
        if (!hasFocus) {
            JSONObject changes = new JSONObject();
            try {
                if (("" + editText.getText()).trim().length() <= 0) {
                    adNewPostActivity.formData.remove(key);
                    changes.put(key, JSONObject.NULL);
                } else {
                    // changes is replaced by the object toJsonPair builds from the key and the
                    // raw, untrimmed text; only the blank test above uses the trimmed text.
                    changes = adNewPostActivity.toJsonPair(key, "" + editText.getText());
                    this.layout.setBackgroundColor(adNewPostActivity.getResources().getColor(R.color.white));
                    HashMap<String, String> hashMap = adNewPostActivity.fieldErrors;
                    if (hashMap != null && hashMap.containsKey(key)) {
                        adNewPostActivity.fieldErrors.remove(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The model type row shows once make, model and year are set.
            if (key.equalsIgnoreCase("year")) {
                adNewPostActivity.updateFieldVisibility();
            }
            if (key.equalsIgnoreCase("vin") || key.equalsIgnoreCase("registerNumber")) {
                String adId = adNewPostActivity.adId;
                // When the ad has no id, or its id starts with "sketch-", only the changed pair is
                // sent. Otherwise the whole formData goes to PutSketch.
                if (adId == null || adId.startsWith("sketch-")) {
                    adNewPostActivity.new PutSketch(changes).execute(new String[0]);
                } else {
                    adNewPostActivity.new PutSketch(adNewPostActivity.formData).execute(new String[0]);
                }
            } else {
                // putPost is called with the same extra arguments (false, 0L, true) as in
                // AdNewPostActivity$31.
                adNewPostActivity.putPost(changes, false, 0L, true);
            }
        } else {
            try {
                // Setting the selection to the text length puts the cursor after the last
                // character; a failure is only logged.
                editText.setSelection(editText.getText().length());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
