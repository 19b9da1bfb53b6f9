/*
 * Stores the switch state as true or false under key in formData and sends that single pair to
 * submitPost. Before submitting, it detaches its own listener and rebuilds the basic info section
 * with fillBasicInfoSection.
 */
package com.taltanix.main;

import com.rey.material.widget.Switch;

import org.json.JSONObject;

class AdNewPostActivity$38 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity activity;
    public final String key;

    public AdNewPostActivity$38(AdNewPostActivity adNewPostActivity, String key) {
        this.activity = adNewPostActivity;
        this.key = key;
    }

    @Override // com.rey.material.widget.Switch.OnCheckedChangeListener
    public final void onCheckedChanged(Switch switchView, boolean isChecked) {
        AdNewPostActivity adNewPostActivity = this.activity;
        adNewPostActivity.isDraftSaved = true;
        JSONObject changes = new JSONObject();
        String key = this.key;
        try {
            if (isChecked) {
                adNewPostActivity.formData.put(key, true);
                changes.put(key, true);
            } else {
                adNewPostActivity.formData.put(key, false);
                changes.put(key, false);
            }
            switchView.setOnCheckedChangeListener(null);
            adNewPostActivity.fillBasicInfoSection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // submitPost is outside the try, so the change is still sent if fillBasicInfoSection
        // throws.
        adNewPostActivity.submitPost(changes);
    }
}
