/*
 * Keeps the activity's accessory selection in step with a switch whose tag is an Integer accessory
 * id. Checking appends the id to accessoriesArray and accessoryIdList; unchecking removes it from
 * both. Either way the updated array goes into formData and into a new object sent through putPost
 * under a fresh timestamp stored in adId2.
 */
package com.taltanix.main;

import com.rey.material.widget.Switch;

import java.util.Date;

import org.json.JSONObject;

class AdNewPostActivity$48 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$48(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(Switch switchView, boolean isChecked) {
        // Both branches put the whole "accessories" list into this object.
        JSONObject jSONObject = new JSONObject();
        AdNewPostActivity adNewPostActivity = this.activity;
        if (isChecked) {
            try {
                // A tag that is not an Integer throws ClassCastException, which the catch
                // swallows, so nothing is added.
                adNewPostActivity.accessoriesArray.put((Integer)switchView.getTag());
                adNewPostActivity.accessoryIdList.add((Integer)switchView.getTag());
                jSONObject.put("accessories",adNewPostActivity.accessoriesArray);
                adNewPostActivity.formData.put("accessories",adNewPostActivity.accessoriesArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
            switchView.setCheckedImmediately(true);
        } else {
            switchView.setCheckedImmediately(false);
            // Removal happens only when the id is present; indexOf matches by value.
            int indexOf = adNewPostActivity.accessoryIdList.indexOf((Integer)switchView.getTag());
            if (indexOf >= 0) {
                // remove gets the int position, so it drops that element rather than searching for
                // an Integer.
                adNewPostActivity.accessoryIdList.remove(indexOf);
                // removeIntFromArray's result replaces the field, so formData below receives the
                // updated array.
                adNewPostActivity.accessoriesArray = AdNewPostActivity.removeIntFromArray(adNewPostActivity.accessoriesArray,(Integer)switchView.getTag());
            }
            try {
                jSONObject.put("accessories",adNewPostActivity.accessoriesArray);
                adNewPostActivity.formData.put("accessories",adNewPostActivity.accessoriesArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The current time in milliseconds becomes adId2 and is passed with this change.
        adNewPostActivity.adId2 = new Date().getTime();
        adNewPostActivity.putPost(jSONObject,true,adNewPostActivity.adId2,false);
    }
}
