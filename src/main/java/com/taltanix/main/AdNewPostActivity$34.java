/*
 * Reacts to the switch that is paired with a numeric field. Switching on empties and unfocuses the
 * field, stores 0 for key and false for flagKey, clears the row's error look and hides the
 * keyboard. Switching off copies the typed number into key with flagKey set to true, or sets both
 * to null when the field is blank. Changes are submitted only while the EditText lacks focus.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolix.taltanix.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;

import java.util.HashMap;

import org.json.JSONObject;

class AdNewPostActivity$34 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity activity;
    public final String key;
    public final EditText editText;
    public final String flagKey;
    public final LinearLayout layout;
    public final TextView errorView;

    public AdNewPostActivity$34(AdNewPostActivity adNewPostActivity, String key, EditText editText, String flagKey, LinearLayout linearLayout, TextView textView) {
        this.activity = adNewPostActivity;
        this.key = key;
        this.editText = editText;
        this.flagKey = flagKey;
        this.layout = linearLayout;
        this.errorView = textView;
    }

    @Override 
    public final void onCheckedChanged(Switch switchView, boolean isChecked) {
        boolean shouldSubmit;
        JSONObject changes = new JSONObject();
        AdNewPostActivity adNewPostActivity = this.activity;
        adNewPostActivity.isDraftSaved = true;
        HashMap<String, String> hashMap = adNewPostActivity.fieldErrors;
        String key = this.key;
        if (hashMap != null && hashMap.containsKey(key)) {
            adNewPostActivity.fieldErrors.remove(key);
        }
        String flagKey = this.flagKey;
        EditText editText = this.editText;
        if (isChecked) {
            // The field is emptied while key itself is stored as 0, so the value lives in the
            // data, not in the text.
            editText.setText("");
            try {
                editText.clearFocus();
                // Focus moves to scrollView after clearFocus; the submit check at the end requires
                // the field to be unfocused.
                adNewPostActivity.scrollView.requestFocusFromTouch();
                adNewPostActivity.formData.put(key, 0);
                changes.put(key, 0);
                adNewPostActivity.formData.put(flagKey, false);
                changes.put(flagKey, false);
                this.layout.setBackgroundColor(adNewPostActivity.getResources().getColor(R.color.white));
                TextView textView = this.errorView;
                // errorView may be null. When present it is hidden and emptied.
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                    textView.setText("");
                }
                adNewPostActivity.hideKeyboard();
            } catch (Exception e) {
                e.printStackTrace();
            }
            shouldSubmit = true;
        } else {
            shouldSubmit = true;
            try {
                if (("" + editText.getText()).trim().length() > 0) {
                    // changes gets key before formData is touched. If parsing fails, for example
                    // on "12.5", both stay unchanged and an empty changes is still submitted when
                    // the field is unfocused.
                    changes.put(key, Integer.parseInt(("" + editText.getText()).trim()));
                    adNewPostActivity.formData.put(flagKey, true);
                    adNewPostActivity.formData.put(key, Integer.parseInt(("" + editText.getText()).trim()));
                    changes.put(flagKey, true);
                } else {
                    Object obj = JSONObject.NULL;
                    changes.put(key, obj);
                    adNewPostActivity.formData.put(flagKey, obj);
                    adNewPostActivity.formData.put(key, obj);
                    changes.put(flagKey, obj);
                    // Only deliveryCost, compared ignoring case, skips the submit when blank;
                    // other keys still send their nulls.
                    if ("deliveryCost".equalsIgnoreCase(key)) {
                        shouldSubmit = false;
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // hasFocus is read after the branches, so in the on case the clearFocus call above has
        // already taken effect.
        if (!editText.hasFocus() && shouldSubmit) {
            adNewPostActivity.submitPost(changes);
        }
    }
}
