/*
 * Dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.taltanix.main;

import android.content.DialogInterface;

class Search$19 implements DialogInterface.OnClickListener {
   public Search$19() {
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.dismiss();
   }
}
