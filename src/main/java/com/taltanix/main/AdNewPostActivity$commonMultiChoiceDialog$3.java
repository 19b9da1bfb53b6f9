/*
 * Cancel button of the common multi-choice dialog: it dismisses the activity's dialog, keeps the
 * selection flags as they are, and saves nothing.
 */
package com.taltanix.main;

import android.view.View;

class AdNewPostActivity$commonMultiChoiceDialog$3 implements View.OnClickListener {
  public final AdNewPostActivity.commonMultiChoiceDialog dialog;
  
  public AdNewPostActivity$commonMultiChoiceDialog$3(AdNewPostActivity.commonMultiChoiceDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view) {
    this.dialog.this$0.dialog.dismiss();
  }
}
