/*
 * Checked-change listener shared by the seller radio buttons, which makes them act as one
 * exclusive group. When a button becomes checked, its tag is written to formData as userId. For an
 * ad id not starting with "sketch-", a confirm dialog appears only if the tag differs from
 * currentUserId. Otherwise, including a null id, the change goes straight to submitPost.
 */
package com.taltanix.main;

import android.widget.CompoundButton;

import com.garvolix.taltanix.R;
import com.rey.material.widget.RadioButton;

import org.json.JSONObject;

class AdNewPostActivity$18 implements CompoundButton.OnCheckedChangeListener {
    public final AdNewPostActivity activity;

    public final RadioButton[] sellerMode;

    public AdNewPostActivity$18(AdNewPostActivity activity, RadioButton[] sellerMode) {
        this.activity = activity;
        this.sellerMode = sellerMode;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isEnabled) {
        // isDraftSaved is set on every change, unchecks included.
        activity.isDraftSaved = true;
        if (isEnabled) {
            for (int i = 0; i < sellerMode.length; i++) {
                if (sellerMode[i] == compoundButton) {
                    try {
                        activity.formData.put("userId", compoundButton.getTag() + "");
                        JSONObject enb = new JSONObject();
                        enb.put("userId", compoundButton.getTag() + "");
                        // With a non-sketch id and a tag equal to currentUserId, neither a dialog
                        // nor a submit happens.
                        if (activity.adId != null && !activity.adId.startsWith("sketch-")) {
                            if (!activity.currentUserId.equalsIgnoreCase(compoundButton.getTag() + "")) {
                                AdNewPostActivity.showConfirmDialog(activity, activity.getResources().getString(R.string.askshiftAd), enb);
                            }
                        } else
                            activity.submitPost(enb);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each button is set to whether it is the clicked one, so only the clicked button
                // stays checked.
                sellerMode[i].setCheckedImmediately(sellerMode[i] == compoundButton);

            }
        }
    }
}
