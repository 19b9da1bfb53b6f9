/*
 * Confirm-button listener for the price range dialog that passes the fixed keys "priceFrom" and
 * "priceTo", both fields, the dialog and the result view to Search.validatePriceRange.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.TextView;

class Search$23 implements View.OnClickListener {
   public final Search search;
   public final String priceFromKey;
   public final String priceToKey;
   public final EditText fromField;
   public final EditText toField;
   public final Dialog dialog;
   public final TextView resultView;

   public Search$23(Search search, EditText fromField, EditText toField, Dialog dialog, TextView resultView) {
      // Unlike Search$28, the keys are fixed here, so this class serves only the price range.
      this.priceFromKey = "priceFrom";
      this.priceToKey = "priceTo";
      this.search = search;
      this.fromField = fromField;
      this.toField = toField;
      this.dialog = dialog;
      this.resultView = resultView;
   }

   @Override
   public final void onClick(View view) {
      Search.validatePriceRange(this.search, this.priceFromKey, this.priceToKey, this.fromField, this.toField, this.dialog, this.resultView);
   }
}
