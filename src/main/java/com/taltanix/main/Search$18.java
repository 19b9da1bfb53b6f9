/*
 * Dismiss listener for a single text-value filter dialog: unless a cancel handler set dialogOpen,
 * it stores the input under key in searchParams, writes a "label: text" entry to clearedFilters,
 * shows the text in valueView and reruns the counter.
 */
package com.taltanix.main;

import android.content.DialogInterface;
import android.widget.TextView;

import com.rey.material.widget.EditText;

class Search$18 implements DialogInterface.OnDismissListener {
   public final Search search;
   public final String label;
   public final EditText input;
   public final String key;
   public final TextView valueView;

   public Search$18(Search search, String label, EditText input, String key, TextView valueView) {
      this.search = search;
      this.label = label;
      this.input = input;
      this.key = key;
      this.valueView = valueView;
   }

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      // This listener never resets dialogOpen.
      if(!this.search.dialogOpen) {
         String text = this.input.getText().toString();
         try {
            // Removing first and blanking the label means whitespace-only input clears the filter;
            // for "  " the key stays removed, though valueView still shows the spaces.
            this.search.searchParams.remove(this.key);
            this.search.clearedFilters.put(this.key, "");
            if(text.trim().length() > 0) {
               this.search.searchParams.put(this.key, text);
               this.search.clearedFilters.put(this.key, this.label + ": " + text);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         this.valueView.setText(text);
         // 0 is View.VISIBLE.
         this.valueView.setVisibility(0);
         this.search.runSearchCounter();
      }
   }
}
