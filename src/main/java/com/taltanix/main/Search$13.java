/*
 * Click handler that toggles the owning Search's advancedSwitch, making a tap on its view act like
 * one on the switch.
 */
package com.taltanix.main;

import android.view.View;

class Search$13 implements View.OnClickListener {
   public final Search search;

   public Search$13(Search search) {
      this.search = search;
   }

   @Override
   public final void onClick(View view) {
      this.search.advancedSwitch.toggle();
   }
}
