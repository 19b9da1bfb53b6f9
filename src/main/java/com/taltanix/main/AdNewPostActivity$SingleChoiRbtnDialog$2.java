/*
 * Cancel button of the single-choice radio dialog: it dismisses the dialog without starting a task
 * or changing form data.
 */
package com.taltanix.main;

import android.view.View;

class AdNewPostActivity$SingleChoiRbtnDialog$2 implements View.OnClickListener {
  public final AdNewPostActivity.SingleChoiRbtnDialog dialog;
  
  public AdNewPostActivity$SingleChoiRbtnDialog$2(AdNewPostActivity.SingleChoiRbtnDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view) {
    this.dialog.dismiss();
  }
}
