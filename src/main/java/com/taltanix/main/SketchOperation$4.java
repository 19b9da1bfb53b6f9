/*
 * Negative-action listener for the sketch dialog; it only dismisses the dialog.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;

class SketchOperation$4 implements View.OnClickListener {
  public final Dialog dialog;

  public SketchOperation$4(Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    this.dialog.dismiss();
  }
}
