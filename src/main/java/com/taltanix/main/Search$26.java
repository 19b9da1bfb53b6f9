package com.taltanix.main;

import android.content.DialogInterface;
import android.widget.TextView;

class Search$26 implements DialogInterface.OnDismissListener {
   public final Search search;
   public final String priceFromKey;
   public final String priceToKey;
   public final TextView resultView;
   public final String label;

   public Search$26(Search search, TextView resultView, String label) {
      this.priceFromKey = "priceFrom";
      this.priceToKey = "priceTo";
      this.search = search;
      this.resultView = resultView;
      this.label = label;
   }

   /**
    * Applies the price range only when dialogOpen is unset. Bounds must be positive: zero or
    * negative text is cleared. Accepted values go into searchParams, its copy and its backup.
    */
   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      String fromKey = this.priceFromKey;
      String toKey = this.priceToKey;
      Search search = this.search;
      if(!search.dialogOpen) {
         // Empty or non-numeric text makes parseDouble throw, and the catch then skips the
         // remaining bound. Decimal text like "1.5" passes parseDouble but fails in parseInt.
         try {
            if(Double.parseDouble(search.emptyText) > 0.0) {
               search.searchParams.put(fromKey, Integer.parseInt(search.emptyText));
               search.hiddenFilters.put(fromKey, Integer.parseInt(search.emptyText));
               search.englishParams.put(fromKey, Integer.parseInt(search.emptyText));
            } else {
               search.emptyText = "";
            }
            if(Double.parseDouble(search.lastMaxValue) > 0.0) {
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
         // When both bounds are empty, only the label under toKey is blanked. Otherwise a lower
         // bound alone shows "<formatted> € - " and an upper bound alone shows " - <formatted> €".
         if(search.emptyText.length() == 0 && search.lastMaxValue.length() == 0) {
            resultView.setText("");
            try {
               search.clearedFilters.put(toKey, "");
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else {
            if(search.emptyText.length() != 0) {
               search.emptyText = Search.formatThousands(search, search.emptyText);
               resultView.setText(search.emptyText + " \u20ac");
            }
            resultView.append(" - ");
            if(search.lastMaxValue.length() != 0) {
               search.lastMaxValue = Search.formatThousands(search, search.lastMaxValue);
               resultView.append(search.lastMaxValue + " \u20ac");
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
