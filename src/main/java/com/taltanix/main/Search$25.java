/*
 * Key listener that treats releasing Back in the price range dialog like pressing its confirm
 * button, calling validatePriceRange with the fixed "priceFrom" and "priceTo" keys.
 */
package com.taltanix.main;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.TextView;

class Search$25 implements DialogInterface.OnKeyListener {
   public final Search search;
   public final String priceFromKey;
   public final String priceToKey;
   public final EditText fromField;
   public final EditText toField;
   public final Dialog dialog;
   public final TextView resultView;

   public Search$25(Search search, EditText fromField, EditText toField, Dialog dialog, TextView resultView) {
      this.priceFromKey = "priceFrom";
      this.priceToKey = "priceTo";
      this.search = search;
      this.fromField = fromField;
      this.toField = toField;
      this.dialog = dialog;
      this.resultView = resultView;
   }

   @Override
   public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
      // 4 is KeyEvent.KEYCODE_BACK and 1 is KeyEvent.ACTION_UP, so only the release matches and
      // validation runs once per press; returning true consumes it, and other keys pass through.
      if(keyCode == 4 && event.getAction() == 1) {
         Search.validatePriceRange(this.search, this.priceFromKey, this.priceToKey, this.fromField, this.toField, this.dialog, this.resultView);
         return true;
      } else {
         return false;
      }
   }
}
