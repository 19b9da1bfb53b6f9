/*
 * Handles a switch that clears the register number when turned on. On stores true for key, sends
 * JSON null for registerNumber and showRegisterNumber, and removes both from formData. Off just
 * stores false. In either case the listener is then detached, fillBasicInfoSection runs and the
 * change goes to submitPost.
 */
package com.taltanix.main;

import com.rey.material.widget.Switch;

import org.json.JSONObject;

class AdNewPostActivity$37 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity activity;
    public final String key;

    public AdNewPostActivity$37(AdNewPostActivity adNewPostActivity, String key) {
        this.activity = adNewPostActivity;
        this.key = key;
    }

    @Override 
    public final void onCheckedChanged(Switch switchView, boolean isChecked) {
        AdNewPostActivity adNewPostActivity = this.activity;
        adNewPostActivity.isDraftSaved = true;
        JSONObject changes = new JSONObject();
        String key = this.key;
        if (isChecked) {
            try {
                adNewPostActivity.formData.put(key, true);
                changes.put(key, true);
                Object obj = JSONObject.NULL;
                changes.put("registerNumber", obj);
                changes.put("showRegisterNumber", obj);
                adNewPostActivity.formData.remove("registerNumber");
                adNewPostActivity.formData.remove("showRegisterNumber");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                adNewPostActivity.formData.put(key, false);
                changes.put(key, false);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Once detached, later checked changes on this Switch object, including any made while
        // fillBasicInfoSection runs, no longer reach this handler.
        switchView.setOnCheckedChangeListener(null);
        adNewPostActivity.fillBasicInfoSection();
        adNewPostActivity.submitPost(changes);
    }
}
