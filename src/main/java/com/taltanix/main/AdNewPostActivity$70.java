/*
 * Checked-change listener for one accessory option in a single-choice group. When a RadioButton is
 * checked, it becomes the only checked child of accessoryLayout and its tag is added to
 * accessoriesArray and accessoryIdList. The other children's tags are removed from both, and the
 * full array is posted. Unchecking does nothing here.
 */
package com.taltanix.main;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class AdNewPostActivity$70 implements CompoundButton.OnCheckedChangeListener {
    public final AdNewPostActivity activity;
    public final LinearLayout accessoryLayout;
    public final Switch accessorySwitch;

    public AdNewPostActivity$70(AdNewPostActivity activity, LinearLayout accessoryLayout, Switch accessorySwitch) {
        this.activity = activity;
        this.accessoryLayout = accessoryLayout;
        this.accessorySwitch = accessorySwitch;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        AdNewPostActivity activity = this.activity;
        // isDraftSaved is raised for checks and unchecks alike.
        activity.isDraftSaved = true;
        JSONObject changes = new JSONObject();
        if (isChecked) {
            for (int i = 0; i < this.accessoryLayout.getChildCount(); ++i) {
                // Each child is cast to RadioButton, so the layout must hold only RadioButtons
                // with Integer tags.
                RadioButton child = (RadioButton)this.accessoryLayout.getChildAt(i);
                if (child == button) {
                    try {
                        activity.accessoriesArray.put((Integer)button.getTag());
                        activity.accessoryIdList.add((Integer)button.getTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    child.setCheckedImmediately(child == button);
                } else {
                    child.setCheckedImmediately(child == button);
                    int index = activity.accessoryIdList.indexOf((Integer)child.getTag());
                    if (index >= 0) {
                        // remove(int) drops by position, matching the indexOf result just found.
                        activity.accessoryIdList.remove(index);
                        // The array field is reassigned to the result of removeIntFromArray.
                        activity.accessoriesArray = AdNewPostActivity.removeIntFromArray(activity.accessoriesArray, (Integer)child.getTag());
                    }
                }
            }

            try {
                changes.put("accessories", activity.accessoriesArray);
                activity.formData.put("accessories", activity.accessoriesArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A checked option keeps the parent accessory switch shown as on.
            this.accessorySwitch.setCheckedImmediately(true);
            // adId2 gets a fresh millisecond timestamp and is passed to putPost with the whole
            // current array, not just the change.
            activity.adId2 = (new Date()).getTime();
            activity.putPost(changes, true, activity.adId2, false);
        }
    }
}
