/*
 * Listener for the accessory on/off switch. When accessoryLayout has no children, the switch
 * stands for one accessory: its tag is added to or removed from accessoriesArray and
 * accessoryIdList, charging fields are nulled unless the fuel type allows them, and the change is
 * posted. When the layout holds RadioButtons, turning on shows the layout and checks the first
 * option, and turning off hides it and removes every option's tag before posting. Other layouts
 * only get isDraftSaved raised.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.LinearLayout;

import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class AdNewPostActivity$71 implements com.rey.material.widget.Switch.OnCheckedChangeListener
{
    public final AdNewPostActivity activity;

    public final LinearLayout accessoryLayout;

    public AdNewPostActivity$71(AdNewPostActivity activity, LinearLayout accessoryLayout) {
        this.activity = activity;
        this.accessoryLayout = accessoryLayout;
    }

    @Override
    public final void onCheckedChanged(Switch accessorySwitch, boolean checked)
    {
        this.activity.isDraftSaved = true;
        // No children means the switch's own tag is the accessory id; otherwise the radio children
        // carry the ids.
        boolean isEmpty = this.accessoryLayout.getChildCount() == 0;
        int index = 0;

        if (isEmpty) {
            try {
                JSONObject changes;
                if (checked) {
                    changes = new JSONObject();
                    this.activity.accessoriesArray.put(accessorySwitch.getTag());
                    this.activity.accessoryIdList.add((Integer)accessorySwitch.getTag());
                    changes.put("accessories", this.activity.accessoriesArray);
                    this.activity.formData.put("accessories", this.activity.accessoriesArray);
                } else {
                    changes = new JSONObject();
                    int position = this.activity.accessoryIdList.indexOf((Integer)accessorySwitch.getTag());
                    if (position >= 0) {
                        // The Integer cast selects List.remove(Object), which removes the first
                        // equal value rather than the element at that index.
                        this.activity.accessoryIdList.remove((Integer)accessorySwitch.getTag());
                        this.activity.accessoriesArray = AdNewPostActivity.removeIntFromArray(this.activity.accessoriesArray, (Integer)accessorySwitch.getTag());
                    }

                    // changes always holds the whole current array, whether a tag was added,
                    // removed or absent.
                    changes.put("accessories", this.activity.accessoriesArray);
                    this.activity.formData.put("accessories", this.activity.accessoriesArray);
                }

                this.activity.adId2 = (new Date()).getTime();
                // Charging details only apply to fuel types 4, 5, 8 and 9
                if (!this.activity.formData.has("fuelType")
                        || this.activity.formData.isNull("fuelType")
                        || this.activity.formData.getInt("fuelType") != 4
                        && this.activity.formData.getInt("fuelType") != 5
                        && this.activity.formData.getInt("fuelType") != 8
                        && this.activity.formData.getInt("fuelType") != 9) {
                    // The condition reads: fuelType missing, null, or none of 4, 5, 8 and 9, since
                    // && binds tighter than ||. E.g. fuelType 3 or no fuelType clears both
                    // charging fields, while 5 leaves them.
                    changes.put("chargingType", JSONObject.NULL);
                    changes.put("chargingPower", JSONObject.NULL);
                    this.activity.formData.remove("chargingType");
                    this.activity.formData.remove("chargingPower");
                }

                this.activity.putPost(changes, true, this.activity.adId2, false);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // Only the first child is type-checked; the loop below casts every child to RadioButton.
        if (this.accessoryLayout.getChildAt(0) instanceof RadioButton) {
            if (checked) {
                this.accessoryLayout.setVisibility(View.VISIBLE);
                // Turning on selects the first option, whose listener ($70) posts it.
                if (this.accessoryLayout.getChildCount() > 0)
                    ((RadioButton) this.accessoryLayout.getChildAt(0)).setCheckedImmediately(true);
            } else {
                this.accessoryLayout.setVisibility(View.GONE);

                // Turning off unchecks and removes every child's tag, then posts the reduced array;
                // turning on again checks the first child anew.
                for (; index < this.accessoryLayout.getChildCount(); ++index) {
                    RadioButton child = (RadioButton) this.accessoryLayout.getChildAt(index);
                    child.setCheckedImmediately(false);
                    int position = this.activity.accessoryIdList.indexOf((Integer) child.getTag());
                    if (position >= 0) {
                        // Removes by value, as in the empty-layout branch, and the array is
                        // rebuilt through removeIntFromArray.
                        this.activity.accessoryIdList.remove((Integer) child.getTag());
                        this.activity.accessoriesArray = AdNewPostActivity.removeIntFromArray(this.activity.accessoriesArray, (Integer) child.getTag());
                    }
                }

                try {
                    JSONObject changes = new JSONObject();
                    // The reduced array is posted even when no tag was present, and charging
                    // fields are not touched in this branch.
                    changes.put("accessories", this.activity.accessoriesArray);
                    this.activity.formData.put("accessories", this.activity.accessoriesArray);
                    // Each post gets a fresh millisecond timestamp in adId2.
                    this.activity.adId2 = (new Date()).getTime();
                    this.activity.putPost(changes, true, this.activity.adId2, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }
}
