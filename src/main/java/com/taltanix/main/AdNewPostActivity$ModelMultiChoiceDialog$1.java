/*
 * Done button of the multi-choice model dialog. It merges the adapter's selection with the models
 * already stored in exchangeInfo.model and adds a row to the llmakemodecell layout for each newly
 * selected model. It removes the rows of previously saved models that are now unselected and
 * writes the merged list back. It then clears the "Exchangemodel" field error and submits
 * exchangeInfo. The dialog is dismissed in every case.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.LinearLayout;

import com.taltanix.models.BeanItemChoice;
import com.garvolix.taltanix.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdNewPostActivity$ModelMultiChoiceDialog$1 implements View.OnClickListener {
  public final AdNewPostActivity.ModelMultiChoiceDialog dialog;
  
  public AdNewPostActivity$ModelMultiChoiceDialog$1(AdNewPostActivity.ModelMultiChoiceDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view) {
    // A null or empty adapter skips every change and only dismisses the dialog.
    if (this.dialog.adapter != null && this.dialog.adapter.items.size() > 0) {
      this.dialog.this$0.isDraftSaved = true;
      LinearLayout linearLayout = (LinearLayout)this.dialog.loadingOverlay.findViewById(R.id.llmakemodecell);
      // models becomes the new list. savedModels keeps what was stored before this click, so only
      // previously saved entries can be removed by unselecting them.
      ArrayList<Integer> models = new ArrayList<>();
      ArrayList<Integer> savedModels = new ArrayList<>();
      int i = 0;
      try {
        JSONArray jsonArray;
        // If exchangeInfo is missing, getJSONObject throws; the exception is caught and both lists
        // stay empty.
        if (this.dialog.this$0.formData.getJSONObject("exchangeInfo").has("model")) {
          jsonArray = this.dialog.this$0.formData.getJSONObject("exchangeInfo").getJSONArray("model");
          for (i = 0; i < jsonArray.length(); i++) {
            models.add(Integer.valueOf(jsonArray.getInt(i)));
            savedModels.add(Integer.valueOf(jsonArray.getInt(i)));
          } 
        } 
      } catch (JSONException jsonException) {
        jsonException.printStackTrace();
      } 
      for (int j = 0; j < this.dialog.adapter.items.size(); j++) {
        if (((BeanItemChoice)this.dialog.adapter.items.get(j)).selected) {
          try {
            // A row is inflated for every selected item but added only when its position is new,
            // so confirming an already listed model again adds no duplicate row.
            LinearLayout row = (LinearLayout)this.dialog.this$0.inflater.inflate(R.layout.selsailrow, null);
            com.rey.material.widget.TextView nameView = (com.rey.material.widget.TextView)row.findViewById(R.id.tvsailnm);
            com.rey.material.widget.TextView removeButton = (com.rey.material.widget.TextView)row.findViewById(R.id.tvrmvrow);
            removeButton.setTag(Integer.valueOf(((BeanItemChoice)this.dialog.adapter.items.get(j)).position));
            String value = ((BeanItemChoice)this.dialog.adapter.items.get(j)).value;
            nameView.setText(this.dialog.title + " " + value);
            removeButton.setOnClickListener(new AdNewPostActivity$ModelMultiChoiceDialog$1$1(this, linearLayout));
            // Example: with [3, 7] stored, items 3 and 5 selected and 7 unselected, 3 is skipped,
            // 5 gets a row, and 7 is removed in the branch below, giving [3, 5].
            if (!models.contains(Integer.valueOf(((BeanItemChoice)this.dialog.adapter.items.get(j)).position))) {
              models.add(Integer.valueOf(((BeanItemChoice)this.dialog.adapter.items.get(j)).position));
              linearLayout.addView(row);
            } 
          } catch (Exception exception) {
            exception.printStackTrace();
          } 
        } else if (savedModels.contains(Integer.valueOf(((BeanItemChoice)this.dialog.adapter.items.get(j)).position))) {
          models.remove(models.indexOf(Integer.valueOf(((BeanItemChoice)this.dialog.adapter.items.get(j)).position)));
          int k;
          // Rows are matched through their remove button's tag, which holds the position set
          // above.
          for (k = 0; k < linearLayout.getChildCount(); k++) {
            if (linearLayout.getChildAt(k).findViewById(R.id.tvrmvrow).getTag().toString().equalsIgnoreCase(((BeanItemChoice)this.dialog.adapter.items.get(j)).position + ""))
              linearLayout.removeViewAt(k); 
          } 
        } 
      } 
      try {
        JSONArray jsonArray = new JSONArray();
        for (i = 0; i < models.size(); i++)
          jsonArray.put(models.get(i)); 
        // exchangeInfo is created when absent, so the put does not fail for lack of the object.
        if (this.dialog.this$0.formData.has("exchangeInfo")) {
          this.dialog.this$0.formData.getJSONObject("exchangeInfo").put("model", jsonArray);
        } else {
          this.dialog.this$0.formData.put("exchangeInfo", new JSONObject());
          this.dialog.this$0.formData.getJSONObject("exchangeInfo").put("model", jsonArray);
        } 
      } catch (JSONException jsonException) {
        jsonException.printStackTrace();
      } 
      try {
        if (this.dialog.this$0.fieldErrors != null)
          this.dialog.this$0.fieldErrors.remove("Exchangemodel"); 
        // Only exchangeInfo is submitted, not the whole form.
        JSONObject jsonObject = (new JSONObject()).put("exchangeInfo", this.dialog.this$0.formData.getJSONObject("exchangeInfo"));
        this.dialog.this$0.submitPost(jsonObject);
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
      this.dialog.loadingOverlay.setBackgroundColor(this.dialog.this$0.getResources().getColor(R.color.white));
    } 
    this.dialog.this$0.dialog.dismiss();
  }
}
