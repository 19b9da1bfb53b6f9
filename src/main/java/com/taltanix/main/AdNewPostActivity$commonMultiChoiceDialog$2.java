/*
 * Done button of the common multi-choice dialog. It collects the positions of the selected items
 * into a JSON array and shows their values as a comma-separated summary. It stores the array in
 * formData under sketchTag, submits that change and clears the field error. The dialog is
 * dismissed whether or not anything was selected.
 */
package com.taltanix.main;

import android.view.View;

import com.taltanix.models.BeanItemChoice;
import com.garvolix.taltanix.R;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class AdNewPostActivity$commonMultiChoiceDialog$2 implements View.OnClickListener {
  public final AdNewPostActivity.commonMultiChoiceDialog dialog;

  public AdNewPostActivity$commonMultiChoiceDialog$2(AdNewPostActivity.commonMultiChoiceDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    new ArrayList<>();
    // A null or empty adapter skips storing and the summary, and the click only dismisses the
    // dialog.
    if (this.dialog.adapter != null && this.dialog.adapter.items.size() > 0) {
      this.dialog.this$0.isDraftSaved = true;
      JSONArray jsonArray = new JSONArray();
      // Example: the selected values "Fast" and "Slow" give "Fast, Slow". A comma is added only
      // after text that is not blank.
      String str = "";
      for (int i = 0; i < this.dialog.adapter.items.size(); i++) {
        if (((BeanItemChoice)this.dialog.adapter.items.get(i)).selected)
          try {
            jsonArray.put(((BeanItemChoice)this.dialog.adapter.items.get(i)).position);
            if (str.trim().length() > 0)
              str = str + ", ";
            str = str + ((BeanItemChoice)this.dialog.adapter.items.get(i)).value;
          } catch (Exception exception) {
            exception.printStackTrace();
          }  
      }
      TextView summaryView = (TextView) this.dialog.container.findViewById(R.id.tvncsbttl);
      summaryView.setVisibility(View.VISIBLE);
      summaryView.setText(str);
      try {
        // For chargingType the array is stored at the top level of formData. Every other jsonName
        // goes inside exchangeInfo, which is created when absent.
        if (this.dialog.jsonName.equalsIgnoreCase("chargingType")) {
          this.dialog.this$0.formData.put(this.dialog.sketchTag, jsonArray);
          JSONObject jsonObject = new JSONObject();
          jsonObject.put(this.dialog.sketchTag, jsonArray);
          this.dialog.this$0.submitPost(jsonObject);
        } else {
          if (this.dialog.this$0.formData.has("exchangeInfo")) {
            JSONObject exchangeInfo = this.dialog.this$0.formData.getJSONObject("exchangeInfo");
            exchangeInfo.put(this.dialog.sketchTag, jsonArray);
            this.dialog.this$0.formData.put("exchangeInfo", exchangeInfo);
          } else {
            JSONObject exchangeInfo = new JSONObject();
            exchangeInfo.put(this.dialog.sketchTag, jsonArray);
            this.dialog.this$0.formData.put("exchangeInfo", exchangeInfo);
          } 
          JSONObject jsonObject = (new JSONObject()).put("exchangeInfo", this.dialog.this$0.formData.getJSONObject("exchangeInfo"));
          this.dialog.this$0.submitPost(jsonObject);
        } 
        // The field error is cleared only if storing and submitting threw nothing.
        if (this.dialog.this$0.fieldErrors != null)
          this.dialog.this$0.fieldErrors.remove(this.dialog.jsonName);
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    } 
    this.dialog.this$0.dialog.dismiss();
  }
}
