package com.taltanix.main;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * Both dialog-fragment callbacks only dismiss the fragment, so neither does anything beyond
 * closing it.
 */
class SketchOperation$1 extends SimpleDialog.Builder {
  public SketchOperation$1(int styleId) {
    super(styleId);
  }

  @Override
  public final void f(DialogFragment fragment) {
    fragment.dismiss();
  }

  @Override
  public final void b(DialogFragment fragment) {
    fragment.dismiss();
  }

  @Override
  public final void j(Dialog dialog) {
    // match parent width, wrap content height
    dialog.i(-1, -2);
  }
}
