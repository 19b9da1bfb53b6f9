/*
 * Registration callback for GCMClientManager: failures are only logged, while a successful
 * registration id is logged and stored in the owning Search's countryText.
 */
package com.taltanix.main;

import android.util.Log;

import com.taltanix.gcmcode.GCMClientManager;

class Search$3 extends GCMClientManager.RegistrationCompletedHandler {
   public final Search search;

   public Search$3(Search search) {
      this.search = search;
   }

   @Override
   public final void onError(String message) {
      // Concatenating with "" turns a null message into "null" before it reaches Log.d.
      Log.d("Registration Failed", "" + message);
   }

   @Override
   public final void onRegistered(String registrationId) {
      Log.d("Registration id", registrationId);
      this.search.countryText = registrationId;
   }
}
