/*
 * Confirm-button listener for a numeric range dialog: it forwards the key pair it was built with,
 * both fields, the dialog and the result view to Search.validatePriceRange, so one class serves
 * range filters besides price.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.TextView;

class Search$28 implements View.OnClickListener {
   public final Search search;
   public final String priceFromKey;
   public final String priceToKey;
   public final EditText fromField;
   public final EditText toField;
   public final Dialog dialog;
   public final TextView resultView;

   /**
    * Keys are supplied by the caller, unlike Search$23, which fixes them to "priceFrom" and
    * "priceTo".
    */
   public Search$28(Search search, String priceFromKey, String priceToKey, EditText fromField, EditText toField, Dialog dialog, TextView resultView) {
      this.search = search;
      this.priceFromKey = priceFromKey;
      this.priceToKey = priceToKey;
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
