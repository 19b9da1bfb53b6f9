/*
 * Saves a switch's state under key in formData and sends the same pair through submitPost.
 * isDraftSaved is set on every change.
 */
package com.taltanix.main;

import com.rey.material.widget.Switch;

import org.json.JSONObject;

class AdNewPostActivity$40 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity activity;
    public final String key;

    public AdNewPostActivity$40(AdNewPostActivity adNewPostActivity, String key) {
        this.activity = adNewPostActivity;
        this.key = key;
    }

    @Override 
    public final void onCheckedChanged(Switch switchView, boolean isChecked) {
        // the price history switch stores the inverted value
        boolean equalsIgnoreCase = "showPriceHistory".equalsIgnoreCase(this.key);
        AdNewPostActivity adNewPostActivity = this.activity;
        adNewPostActivity.isDraftSaved = true;
        JSONObject changes = new JSONObject();
        if (isChecked) {
            try {
                // For example, with showPriceHistory (matched ignoring case), checked stores false
                // and unchecked stores true. For any other key, checked stores true and unchecked
                // stores false.
                adNewPostActivity.formData.put(this.key, !equalsIgnoreCase);
                changes.put(this.key, !equalsIgnoreCase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                adNewPostActivity.formData.put(this.key, equalsIgnoreCase);
                changes.put(this.key, equalsIgnoreCase);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        adNewPostActivity.submitPost(changes);
    }
}
