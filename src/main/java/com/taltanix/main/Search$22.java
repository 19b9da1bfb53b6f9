package com.taltanix.main;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * Dialog builder that passes its style to SimpleDialog.Builder; j calls dialog.i(-1, -2), and b
 * and f each only dismiss the fragment they are given.
 */
class Search$22 extends SimpleDialog.Builder {
   public Search$22(int style) {
      super(style);
   }

   @Override
   public final void j(Dialog dialog) {
      dialog.i(-1, -2);
   }

   @Override
   public final void b(DialogFragment fragment) {
      fragment.dismiss();
   }

   @Override
   public final void f(DialogFragment fragment) {
      fragment.dismiss();
   }
}
