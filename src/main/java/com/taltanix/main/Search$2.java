/*
 * AppNexus SDK init listener that ignores the result, successful or not.
 */
package com.taltanix.main;

import com.appnexus.opensdk.InitListener;

class Search$2 implements InitListener {
   public Search$2() {
   }

   @Override
   public final void onInitFinished(boolean success) {
   }
}
