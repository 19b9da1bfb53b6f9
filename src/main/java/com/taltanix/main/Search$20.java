/*
 * Button listener for a free-text search dialog: when the network is available it passes the
 * trimmed input to searchByInput, otherwise it shows a short no-internet toast.
 */
package com.taltanix.main;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.garvolix.taltanix.R;

class Search$20 implements DialogInterface.OnClickListener {
   public final Search search;
   public final TextInputEditText inputField;

   public Search$20(Search search, TextInputEditText inputField) {
      this.search = search;
      this.inputField = inputField;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
         this.search.searchByInput(this.inputField.getText().toString().trim());
      } else {
         // Duration 0 is Toast.LENGTH_SHORT.
         Toast.makeText(this.search, this.search.getString(R.string.no_internet), 0).show();
      }

      // The dialog closes in both cases, so input typed while offline is discarded.
      dialogInterface.dismiss();
   }
}
