/*
 * Handles a switch whose off state hides the streetAddress row. Off stores false for key, hides
 * each child of layout whose JSON tag has a sketchTag in the list, and drops streetAddress from
 * formData and fieldErrors. On stores true, detaches this listener and calls refreshSketchFields.
 * In both cases, the single key change goes to submitPost.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.LinearLayout;

import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

class AdNewPostActivity$36 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity activity;
    public final String key;
    public final LinearLayout layout;

    public AdNewPostActivity$36(AdNewPostActivity adNewPostActivity, String key, LinearLayout linearLayout) {
        this.activity = adNewPostActivity;
        this.key = key;
        this.layout = linearLayout;
    }

    @Override 
    public final void onCheckedChanged(Switch switchView, boolean isChecked) {
        AdNewPostActivity adNewPostActivity = this.activity;
        adNewPostActivity.isDraftSaved = true;
        JSONObject changes = new JSONObject();
        String key = this.key;
        if (!isChecked) {
            try {
                adNewPostActivity.formData.put(key, false);
                changes.put(key, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list holds only "streetAddress", so only rows tagged with that sketchTag are
            // hidden.
            ArrayList arrayList = new ArrayList();
            arrayList.add("streetAddress");
            // hide the child rows whose sketch tag is in the list
            for (int i = 0; i < this.layout.getChildCount(); i++) {
                View childAt = this.layout.getChildAt(i);
                // A null tag becomes the text "null" and is skipped. A tag that is not JSON, or
                // that lacks sketchTag, throws; the error is only logged and that child stays
                // visible.
                String tagText = "" + childAt.getTag();
                Objects.toString(childAt.getTag());
                if (!tagText.equalsIgnoreCase("null")) {
                    try {
                        if (arrayList.contains(new JSONObject(tagText).getString("sketchTag"))) {
                            childAt.setVisibility(View.GONE);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            // streetAddress is removed from formData, but no null for it is added to changes.
            adNewPostActivity.formData.remove("streetAddress");
            adNewPostActivity.fieldErrors.remove("streetAddress");
        } else {
            try {
                adNewPostActivity.formData.put(key, true);
                changes.put(key, true);
                // Removing the listener before refreshSketchFields means later checked changes on
                // this Switch no longer reach this handler.
                switchView.setOnCheckedChangeListener(null);
                adNewPostActivity.refreshSketchFields();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        adNewPostActivity.submitPost(changes);
    }
}
