/*
 * Switch listener for the tooNewForInspections flag. Turning it on clears the EditText and name
 * view, and removes the field under key plus the lastInspection month, year and name entries from
 * formData. It also sets the flag true, resets the container background to white and hides the
 * keyboard. Turning it off only sets the flag false. In both cases isDraftSaved is set and the
 * change is sent with submitPost.
 */
package com.taltanix.main;

import android.widget.LinearLayout;

import com.garvolix.taltanix.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;

import org.json.JSONObject;

class AdNewPostActivity$22 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity activity;
    public final EditText editText;
    public final String key;
    public final TextView nameView;
    public final LinearLayout container;

    public AdNewPostActivity$22(AdNewPostActivity activity, EditText editText, String key, TextView nameView, LinearLayout container) {
        this.activity = activity;
        this.editText = editText;
        this.key = key;
        this.nameView = nameView;
        this.container = container;
    }

    @Override
    public void onCheckedChanged(Switch switchView, boolean check) {
        JSONObject enb = new JSONObject();
        activity.isDraftSaved = true;

        if (check) {
            editText.setText("");
            try {
                activity.formData.remove(key);
                nameView.setText("");

                activity.formData.remove("lastInspection_name");
                activity.formData.remove("lastInspectionMonth");
                activity.formData.remove("lastInspectionMonth_name");
                activity.formData.remove("lastInspectionYear");
                activity.formData.remove("lastInspectionYear_name");
                activity.formData.put("tooNewForInspections", true);


                // The submitted object carries explicit JSON nulls for month and year, whereas
                // formData simply drops those keys.
                enb.put("lastInspectionMonth", JSONObject.NULL);
                enb.put("lastInspectionYear", JSONObject.NULL);
                enb.put("tooNewForInspections", true);
                container.setBackgroundColor(activity.getResources().getColor(R.color.white));
                activity.hideKeyboard();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                activity.formData.put("tooNewForInspections", false);
                enb.put("tooNewForInspections", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // If a step in a try block throws, enb holds only what was put before it, and that partial
        // object is still submitted.
        activity.submitPost(enb);

    }
}
