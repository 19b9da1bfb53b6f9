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

   /**
    * Generic form of Search$26 in which keys, unit and label come from the caller. Zero is a valid
    * bound here (>= 0), so only negative text is cleared.
    */
   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      String fromKey = this.priceFromKey;
      String toKey = this.priceToKey;
      Search search = this.search;
      if(!search.dialogOpen) {
         // Empty or non-numeric text throws in parseDouble, and the catch skips the other bound.
         // Decimal text passes the check but fails in parseInt.
         try {
            if(Double.parseDouble(search.emptyText) >= 0.0) {
               search.searchParams.put(fromKey, Integer.parseInt(search.emptyText));
               search.hiddenFilters.put(fromKey, Integer.parseInt(search.emptyText));
               search.englishParams.put(fromKey, Integer.parseInt(search.emptyText));
            } else {
               search.emptyText = "";
            }
            if(Double.parseDouble(search.lastMaxValue) >= 0.0) {
               search.searchParams.put(toKey, Integer.parseInt(search.lastMaxValue));
               search.hiddenFilters.put(toKey, Integer.parseInt(search.lastMaxValue));
               search.englishParams.put(toKey, Integer.parseInt(search.lastMaxValue));
            } else {
               search.lastMaxValue = "";
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         TextView resultView = this.resultView;
         resultView.setVisibility(0);
         resultView.setText("");
         // When both bounds are empty, toKey is removed from the copy and the backup and its label
         // is blanked, while searchParams is not touched. With unit "km", a lower bound of "0"
         // alone shows "<formatted 0> km - ".
         if(search.emptyText.length() == 0 && search.lastMaxValue.length() == 0) {
            resultView.setText("");
            try {
               search.clearedFilters.put(toKey, "");
               search.hiddenFilters.remove(toKey);
               search.englishParams.remove(toKey);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else {
            String unit = this.unit;
            if(search.emptyText.length() != 0) {
               search.emptyText = Search.formatThousands(search, search.emptyText);
               resultView.setText(search.emptyText + " " + unit);
            }
            resultView.append(" - ");
            if(search.lastMaxValue.length() != 0) {
               search.lastMaxValue = Search.formatThousands(search, search.lastMaxValue);
               resultView.append(search.lastMaxValue + " " + unit);
            }
            try {
               search.clearedFilters.put(toKey, this.label + ":" + resultView.getText().toString());
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         search.runSearchCounter();
      }
   }
}
