/*
 * Saves a numeric field that is paired with a switch when the field's EditText changes focus. On
 * focus gain, the switch is turned off. On focus loss, a number is stored under key with flagKey
 * set to true, while blank text stores null for key. The result goes to submitPost only while the
 * switch is off. Any fieldErrors entry for key is dropped on every focus change.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;

import java.util.HashMap;

import org.json.JSONObject;

class AdNewPostActivity$33 implements View.OnFocusChangeListener {
    public final AdNewPostActivity activity;
    public final String key;
    public final Switch switchView;
    public final EditText editText;
    public final String flagKey;

    public AdNewPostActivity$33(AdNewPostActivity adNewPostActivity, String key, Switch switchView, EditText editText, String flagKey) {
        this.activity = adNewPostActivity;
        this.key = key;
        this.switchView = switchView;
        this.editText = editText;
        this.flagKey = flagKey;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        EditText editText = this.editText;
        // changes starts empty, so an exception below leaves it empty or partly filled.
        JSONObject changes = new JSONObject();
        AdNewPostActivity adNewPostActivity = this.activity;
        adNewPostActivity.isDraftSaved = true;
        HashMap<String, String> hashMap = adNewPostActivity.fieldErrors;
        String key = this.key;
        if (hashMap != null && hashMap.containsKey(key)) {
            adNewPostActivity.fieldErrors.remove(key);
        }
        Switch switchView = this.switchView;
        if (hasFocus) {
            switchView.setChecked(false);
        } else {
            try {
                // The text is trimmed before parsing; for example, " 250 " stores 250 under key in
                // both formData and changes, with flagKey set to true.
                if (("" + editText.getText()).trim().length() > 0) {
                    // Integer.parseInt throws on text like "12.5" or values beyond int range. Then
                    // nothing here is stored, and an empty change is submitted when the switch
                    // is off.
                    adNewPostActivity.formData.put(key, Integer.parseInt(("" + editText.getText()).trim()));
                    changes.put(key, Integer.parseInt(("" + editText.getText()).trim()));
                    adNewPostActivity.formData.put(this.flagKey, true);
                    changes.put(this.flagKey, true);
                    // The switch is turned off after a valid number, so the submit check below
                    // passes.
                    switchView.setChecked(false);
                } else {
                    adNewPostActivity.formData.remove(key);
                    Object obj = JSONObject.NULL;
                    changes.put(key, obj);
                    // With empty text, flagKey becomes false when the switch is on, otherwise
                    // JSON null.
                    if (switchView.isChecked()) {
                        adNewPostActivity.formData.put(this.flagKey, false);
                        changes.put(this.flagKey, false);
                    } else {
                        adNewPostActivity.formData.put(this.flagKey, obj);
                        changes.put(this.flagKey, obj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nothing is submitted while the switch is on.
            if (!switchView.isChecked()) {
                adNewPostActivity.submitPost(changes);
            }
        }
    }
}
