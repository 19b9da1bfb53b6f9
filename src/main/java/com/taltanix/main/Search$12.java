/*
 * Click handler that only dismisses the dialog it was built with, leaving the search filters
 * untouched.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;

class Search$12 implements View.OnClickListener {
   public final Dialog dialog;

   public Search$12(Dialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
   }
}
