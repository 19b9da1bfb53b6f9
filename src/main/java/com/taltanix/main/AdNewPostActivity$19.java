/*
 * Checked-change listener for the steering-side radio buttons. When one becomes checked,
 * steeringWheelLeft is stored in formData, true only for a tag equal to "L" ignoring case. The
 * other buttons are unchecked and that single field is sent through submitPost.
 */
package com.taltanix.main;

import android.widget.CompoundButton;

import com.rey.material.widget.RadioButton;

import org.json.JSONObject;

class AdNewPostActivity$19 implements CompoundButton.OnCheckedChangeListener {
    public final AdNewPostActivity activity;

    public final RadioButton[] direction;

    public AdNewPostActivity$19(AdNewPostActivity activity, RadioButton[] direction) {
        this.activity = activity;
        this.direction = direction;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isEnabled) {
        activity.isDraftSaved = true;

        if (isEnabled) {
            JSONObject par = new JSONObject();
            for (int i = 0; i < direction.length; i++) {
                if (direction[i] == compoundButton) {
                    try {
                        activity.formData.put("steeringWheelLeft", (compoundButton.getTag() + "").equalsIgnoreCase("L"));
                        par.put("steeringWheelLeft", (compoundButton.getTag() + "").equalsIgnoreCase("L"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                direction[i].setCheckedImmediately(direction[i] == compoundButton);
            }
            // submitPost runs once after the loop; if the checked button is not in the array, an
            // empty object is sent.
            activity.submitPost(par);
        }
    }
}
