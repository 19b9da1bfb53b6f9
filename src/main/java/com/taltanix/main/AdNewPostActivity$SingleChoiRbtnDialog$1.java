/*
 * Confirm button of the single-choice radio dialog: it starts the dialog's manipulactionTask on
 * the serial AsyncTask executor, then dismisses the dialog.
 */
package com.taltanix.main;

import android.view.View;

class AdNewPostActivity$SingleChoiRbtnDialog$1 implements View.OnClickListener {
  public final AdNewPostActivity.SingleChoiRbtnDialog dialog;
  
  public AdNewPostActivity$SingleChoiRbtnDialog$1(AdNewPostActivity.SingleChoiRbtnDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view) {
    this.dialog.new manipulactionTask().execute(new String[0]);
    this.dialog.dismiss();
  }
}
