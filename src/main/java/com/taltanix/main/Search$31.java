/*
 * Dismiss listener for a numeric range dialog with a unit: unless dialogOpen is set, it stores
 * each non-negative bound as an integer under the caller's from and to keys in searchParams,
 * searchParamsCopy and searchParamsBackup, builds a "label:from unit - to unit" text in resultView
 * and clearedFilters, and reruns the counter.
 */
package com.taltanix.main;

import android.content.DialogInterface;
import android.widget.TextView;

class Search$31 implements DialogInterface.OnDismissListener {
   public final Search search;
   public final String priceFromKey;
   public final String priceToKey;
   public final TextView resultView;
   public final String unit;
   public final String label;

   public Search$31(Search search, String priceFromKey, String priceToKey, TextView resultView, String unit, String label) {
      this.priceFromKey = priceFromKey;
      this.priceToKey = priceToKey;
      this.search = search;
      this.resultView = resultView;
      this.unit = unit;
      this.label = label;
   }

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      String fromKey = this.priceFromKey;
      String toKey = this.priceToKey;
      Search search = this.search;
      // This listener never resets dialogOpen.
      if(!search.dialogOpen) {
         // Empty or non-numeric text throws in parseDouble, and the catch skips only that bound.
         // Decimal text passes the check but fails in parseInt.
         try {
            // Unlike Search$26, zero is accepted here, so "0" is stored as 0; only negative text
            // such as "-5" is blanked.
            if(Double.parseDouble(search.rangeFromText) >= 0.0) {
               // Each map receives the same integer, e.g. "120" stores 120 under fromKey in all
               // three.
               search.searchParams.put(fromKey, Integer.parseInt(search.rangeFromText));
               search.searchParamsCopy.put(fromKey, Integer.parseInt(search.rangeFromText));
               search.searchParamsBackup.put(fromKey, Integer.parseInt(search.rangeFromText));
            } else {
               search.rangeFromText = "";
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         // A separate try lets the upper bound be processed even when the lower one throws.
         try {
            if(Double.parseDouble(search.rangeToText) >= 0.0) {
               search.searchParams.put(toKey, Integer.parseInt(search.rangeToText));
               search.searchParamsCopy.put(toKey, Integer.parseInt(search.rangeToText));
               search.searchParamsBackup.put(toKey, Integer.parseInt(search.rangeToText));
            } else {
               search.rangeToText = "";
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         TextView resultView = this.resultView;
         // 0 is View.VISIBLE; the text is rebuilt from scratch on every dismissal.
         resultView.setVisibility(0);
         resultView.setText("");
         // When both bounds are empty, both keys are removed from searchParams, the copy and the backup,
         // and the label of toKey is blanked. With unit "km", a lower bound of "0"
         // alone shows "<formatted 0> km - ".
         if(search.rangeFromText.length() == 0 && search.rangeToText.length() == 0) {
            resultView.setText("");
            try {
               // The combined label is kept only under toKey; this listener writes no
               // clearedFilters entry under fromKey.
               search.clearedFilters.put(toKey, "");
               search.searchParams.remove(fromKey);
               search.searchParams.remove(toKey);
               search.searchParamsCopy.remove(fromKey);
               search.searchParamsCopy.remove(toKey);
               search.searchParamsBackup.remove(fromKey);
               search.searchParamsBackup.remove(toKey);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else {
            String unit = this.unit;
            if(search.rangeFromText.length() != 0) {
               // The formatted value replaces rangeFromText, so the raw input is no longer held
               // there afterwards.
               search.rangeFromText = Search.formatNumber(search, search.rangeFromText);
               resultView.setText(search.rangeFromText + " " + unit);
            }
            resultView.append(" - ");
            if(search.rangeToText.length() != 0) {
               search.rangeToText = Search.formatNumber(search, search.rangeToText);
               resultView.append(search.rangeToText + " " + unit);
            }
            try {
               // For label "L", unit "km", "1000" and "5000", this stores "L:<formatted 1000> km -
               // <formatted 5000> km".
               search.clearedFilters.put(toKey, this.label + ":" + resultView.getText().toString());
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         // Runs whether the range was set or cleared.
         search.runSearchCounter();
      }
   }
}
