/*
 * Keeps the kW and hp radio buttons exclusive and flips the shared powerUnitIsKw flag. Each time a
 * button becomes checked, the flag in formData is inverted and only the new value is sent through
 * submitPost. Then the tapped button is checked and the other one unchecked.
 */
package com.taltanix.main;

import android.widget.CompoundButton;

import com.rey.material.widget.RadioButton;

import org.json.JSONObject;

class AdNewPostActivity$27 implements CompoundButton.OnCheckedChangeListener {
    public final AdNewPostActivity activity;
    public final RadioButton kwRadio;
    public final RadioButton hpRadio;

    public AdNewPostActivity$27(AdNewPostActivity adNewPostActivity, RadioButton kwRadio, RadioButton hpRadio) {
        this.activity = adNewPostActivity;
        this.kwRadio = kwRadio;
        this.hpRadio = hpRadio;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        final AdNewPostActivity adNewPostActivity = this.activity;
        // Uncheck events are ignored, so unchecking the other button below does not flip the flag
        // a second time.
        if (isChecked) {
            final JSONObject changes = new JSONObject();
            try {
                // getBoolean throws when powerUnitIsKw is missing or not a boolean. In that case
                // nothing is stored or submitted, but the two buttons below are still updated.
                if (!adNewPostActivity.formData.getBoolean("powerUnitIsKw")) {
                    adNewPostActivity.formData.put("powerUnitIsKw", true);
                    changes.put("powerUnitIsKw", true);
                } else {
                    adNewPostActivity.formData.put("powerUnitIsKw", false);
                    changes.put("powerUnitIsKw", false);
                }
                adNewPostActivity.submitPost(changes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.kwRadio.setChecked(this.kwRadio == compoundButton);
            this.hpRadio.setChecked(this.hpRadio == compoundButton);
        }
    }
}
