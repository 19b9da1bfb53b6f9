/*
 * Dismiss listener for the price range dialog: unless a cancel handler set dialogOpen, it reads
 * rangeFromText and rangeToText from Search, stores positive bounds as integers in searchParams,
 * searchParamsCopy and searchParamsBackup, builds a euro label in resultView and clearedFilters,
 * and reruns the search counter.
 */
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

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      String fromKey = this.priceFromKey;
      String toKey = this.priceToKey;
      Search search = this.search;
      // This listener never resets dialogOpen.
      if(!search.dialogOpen) {
         // Empty text is treated as no bound. Non-numeric text makes parseDouble throw, and the catch
         // then skips the remaining bound. Decimal text like "1.5" passes parseDouble but fails in parseInt.
         try {
            // Zero or negative text is also treated as no bound and blanked, so "0" becomes "". A
            // bound blanked here is removed from the maps only in the both-empty branch below.
            if(search.rangeFromText.length() != 0 && Double.parseDouble(search.rangeFromText) > 0.0) {
               // All three maps receive the same integer, e.g. "15000" puts 15000 under priceFrom
               // in each.
               search.searchParams.put(fromKey, Integer.parseInt(search.rangeFromText));
               search.searchParamsCopy.put(fromKey, Integer.parseInt(search.rangeFromText));
               search.searchParamsBackup.put(fromKey, Integer.parseInt(search.rangeFromText));
            } else {
               search.rangeFromText = "";
            }
            if(search.rangeToText.length() != 0 && Double.parseDouble(search.rangeToText) > 0.0) {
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
         // When both bounds are empty, both keys are removed and the label under toKey is blanked.
         // Otherwise a lower bound alone shows "<formatted> € - " and an upper bound alone shows
         // " - <formatted> €".
         if(search.rangeFromText.length() == 0 && search.rangeToText.length() == 0) {
            resultView.setText("");
            try {
               // The combined label is kept only under the priceTo key, so blanking it there
               // clears the whole range label.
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
            if(search.rangeFromText.length() != 0) {
               // The formatted value replaces rangeFromText, so the field holds display text
               // rather than the raw input afterwards.
               search.rangeFromText = Search.formatNumber(search, search.rangeFromText);
               resultView.setText(search.rangeFromText + " \u20ac");
            }
            resultView.append(" - ");
            if(search.rangeToText.length() != 0) {
               search.rangeToText = Search.formatNumber(search, search.rangeToText);
               resultView.append(search.rangeToText + " \u20ac");
            }
            try {
               // No space follows the colon here, unlike the "label: text" form in Search$18; e.g.
               // label "P" with only a lower bound of "5000" gives "P:<formatted 5000> € - ".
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
