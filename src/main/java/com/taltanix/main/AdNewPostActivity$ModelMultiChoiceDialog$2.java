/*
 * Cancel button of the multi-choice model dialog: it dismisses the activity's dialog and leaves
 * the form data and the layout rows unchanged.
 */
package com.taltanix.main;

import android.view.View;

class AdNewPostActivity$ModelMultiChoiceDialog$2 implements View.OnClickListener {
  public final AdNewPostActivity.ModelMultiChoiceDialog dialog;
  
  public AdNewPostActivity$ModelMultiChoiceDialog$2(AdNewPostActivity.ModelMultiChoiceDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view) {
    this.dialog.this$0.dialog.dismiss();
  }
}
