/*
 * Cancel handler that sets dialogOpen before dismissing, so Search$18's dismiss listener sees the
 * flag and leaves the filter unchanged.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;

class Search$17 implements View.OnClickListener {
   public final Search search;
   public final Dialog dialog;

   public Search$17(Search search, Dialog dialog) {
      this.search = search;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.search.dialogOpen = true;
      this.dialog.dismiss();
   }
}
