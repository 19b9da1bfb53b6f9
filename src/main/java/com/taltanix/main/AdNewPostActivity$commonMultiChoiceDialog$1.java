/*
 * Clear button of the common multi-choice dialog: it unselects every item in the activity's items
 * list and redraws the dialog's adapter. Nothing is saved or submitted.
 */
package com.taltanix.main;

import android.view.View;

import com.taltanix.models.BeanItemChoice;

class AdNewPostActivity$commonMultiChoiceDialog$1 implements View.OnClickListener {
  public final AdNewPostActivity.commonMultiChoiceDialog dialog;
  
  public AdNewPostActivity$commonMultiChoiceDialog$1(AdNewPostActivity.commonMultiChoiceDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view) {
    for (int i = 0; i < dialog.this$0.items.size(); i++)
      ((BeanItemChoice)dialog.this$0.items.get(i)).selected = false; 
    dialog.adapter.notifyDataSetChanged();
  }
}
