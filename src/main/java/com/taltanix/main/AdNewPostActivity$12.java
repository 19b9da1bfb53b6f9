/*
 * Click listener that removes one row from the container and the clicked tag from formData's
 * exchangeInfo.model array. It then sends the updated exchangeInfo through putPost with a fresh
 * timestamp, which is also stored in adId2.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class AdNewPostActivity$12 implements View.OnClickListener {
    public final AdNewPostActivity activity;
    public final  LinearLayout container;

    public AdNewPostActivity$12(AdNewPostActivity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's grandparent is the row removed, so the button must sit exactly two
        // levels inside it.
        container.removeView((View) v.getParent().getParent());
        try {
            JSONArray oldArray = activity.formData.getJSONObject("exchangeInfo").getJSONArray("model");
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < oldArray.length(); i++) {
                // Matching uses the tag's string form and ignores case, so every equal entry is
                // dropped, not just the first; a null tag compares as "null".
                if (!(v.getTag() + "").equalsIgnoreCase(oldArray.getString(i))) {
                    newArray.put(oldArray.get(i));
                }
            }
            activity.formData.getJSONObject("exchangeInfo").put("model", newArray);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The same millisecond value goes to adId2 and to putPost.
            long time = new Date().getTime();
            activity.adId2 = time;
            activity.putPost(new JSONObject().put("exchangeInfo", activity.formData.getJSONObject("exchangeInfo")), true, time, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
