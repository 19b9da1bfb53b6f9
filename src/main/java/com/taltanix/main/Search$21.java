/*
 * Keyboard counterpart of Search$20: the Done action or an Enter key runs the same network check
 * and searchByInput call, then dismisses the dialog.
 */
package com.taltanix.main;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.garvolix.taltanix.R;

class Search$21 implements TextView.OnEditorActionListener {
   public final Search search;
   public final TextInputEditText inputField;
   public final AlertDialog dialog;

   public Search$21(Search search, TextInputEditText inputField, AlertDialog dialog) {
      this.search = search;
      this.inputField = inputField;
      this.dialog = dialog;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      // 6 is EditorInfo.IME_ACTION_DONE and 66 is KeyEvent.KEYCODE_ENTER; event can be null for
      // IME actions, hence the null check before reading its key code.
      if(actionId == 6 || event != null && event.getKeyCode() == 66) {
         if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
            this.search.searchByInput(this.inputField.getText().toString().trim());
         } else {
            Toast.makeText(this.search, this.search.getString(R.string.no_internet), 0).show();
         }

         this.dialog.dismiss();
         return true;
      } else {
         // Other actions return false so the text field handles them normally.
         return false;
      }
   }
}
