/*
 * Dialog builder used by showSketchDialog. Both the positive and the negative action just dismiss
 * the fragment, and once the dialog is built it is sized to full width and content height.
 */
package com.taltanix.main;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

class SketchOperation$1 extends SimpleDialog.Builder {
  public SketchOperation$1(int styleId) {
    super(styleId);
  }

  @Override
  public final void onNegativeActionClicked(DialogFragment fragment) {
    fragment.dismiss();
  }

  @Override
  public final void onPositiveActionClicked(DialogFragment fragment) {
    fragment.dismiss();
  }

  @Override
  public final void onBuildDone(Dialog dialog) {
    // match parent width, wrap content height
    dialog.layoutParams(-1, -2);
  }
}
