/*
 * Turning the switch on sets key to true, replaces exchangeInfo with a new object whose
 * emailFrequency is daily, submits that object, detaches the listener and runs
 * fillExchangeSection. Turning it off only calls showRemoveConfirmDialog with the key and the
 * switch; formData is not changed here.
 */
package com.taltanix.main;

import com.rey.material.widget.Switch;

import org.json.JSONObject;

class AdNewPostActivity$39 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity activity;
    public final String key;

    public AdNewPostActivity$39(AdNewPostActivity adNewPostActivity, String key) {
        this.activity = adNewPostActivity;
        this.key = key;
    }

    @Override
    public final void onCheckedChanged(Switch switchView, boolean isChecked) {
        AdNewPostActivity adNewPostActivity = this.activity;
        adNewPostActivity.isDraftSaved = true;
        String key = this.key;
        try {
            if (isChecked) {
                adNewPostActivity.formData.put(key, true);
                JSONObject exchangeInfo = new JSONObject();
                exchangeInfo.put("emailFrequency", "daily");
                // Any exchangeInfo already in formData is replaced, not merged.
                adNewPostActivity.formData.put("exchangeInfo", exchangeInfo);
                // key's true value is stored in formData but not sent; the submit holds only
                // exchangeInfo.
                adNewPostActivity.submitPost(new JSONObject().put("exchangeInfo", adNewPostActivity.formData.getJSONObject("exchangeInfo")));
                switchView.setOnCheckedChangeListener(null);
                adNewPostActivity.fillExchangeSection();
            } else {
                AdNewPostActivity.showRemoveConfirmDialog(adNewPostActivity, key, switchView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
