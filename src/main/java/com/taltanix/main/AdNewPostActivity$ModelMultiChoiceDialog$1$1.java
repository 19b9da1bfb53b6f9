/*
 * Remove button of one selected-model row. It deletes the row from the layout, drops the button's
 * tag from exchangeInfo.model in the activity's form data, and saves exchangeInfo through putPost.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class AdNewPostActivity$ModelMultiChoiceDialog$1$1 implements View.OnClickListener {
  public final AdNewPostActivity$ModelMultiChoiceDialog$1 listener;

  public final LinearLayout layout;

  public AdNewPostActivity$ModelMultiChoiceDialog$1$1(AdNewPostActivity$ModelMultiChoiceDialog$1 listener, LinearLayout layout) {
    this.listener = listener;
    this.layout = layout;
  }
  
  @Override
  public final void onClick(View view) {
    // The button sits two levels inside the row, so its grandparent is the row that
    // ModelMultiChoiceDialog$1 added.
    View row = (View)view.getParent().getParent();
    this.layout.removeView(row);
    try {
      JSONArray models = this.listener.dialog.this$0.formData.getJSONObject("exchangeInfo").getJSONArray("model");
      JSONArray remaining = new JSONArray();
      for (int i = 0; i < models.length(); i++) {
        // The tag and the stored entries compare as strings, so a tag of Integer 5 matches a
        // stored number 5 through "5". Every matching entry is dropped.
        if (!(view.getTag() + "").equalsIgnoreCase(models.getString(i)))
          remaining.put(models.get(i)); 
      } 
      this.listener.dialog.this$0.formData.getJSONObject("exchangeInfo").put("model", remaining);
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
    try {
      // This is a separate try block, so the save is still attempted even if filtering failed. The
      // same timestamp goes to adId2 and to putPost.
      long time = (new Date()).getTime();
      this.listener.dialog.this$0.adId2 = time;
      this.listener.dialog.this$0.putPost((new JSONObject()).put("exchangeInfo", this.listener.dialog.this$0.formData.getJSONObject("exchangeInfo")), true, time, false);
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
}
