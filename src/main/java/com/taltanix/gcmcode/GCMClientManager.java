/*
 * Supplies a push messaging registration id to the handler given to register. It first checks
 * Google Play services availability for the activity. If services are missing and the error is
 * user resolvable, it shows the library's error dialog with request code 9000; otherwise it
 * returns without calling the handler. With services available, it reuses the id from
 * Utility.getRegistrationId. Only when that id is empty does it request a new token, whose result
 * GCMClientManager$1 handles.
 */
package com.taltanix.gcmcode;

import android.app.Activity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taltanix.util.Utility;

public class GCMClientManager {
    public Activity activity;
    public FirebaseMessaging firebaseMessaging;
    public String registrationId;
    /**
     * onError does nothing by default, so subclasses need supply only onRegistered.
     */
    public abstract static class RegistrationCompletedHandler {
        public abstract void onRegistered(String str);

        public void onError(String str) {
        }
    }

    public final void register(RegistrationCompletedHandler registrationCompletedHandler) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int isGooglePlayServicesAvailable = googleApiAvailability.isGooglePlayServicesAvailable(this.activity);
        if (isGooglePlayServicesAvailable != 0) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(isGooglePlayServicesAvailable)) {
                GoogleApiAvailability.getInstance().getErrorDialog(this.activity, isGooglePlayServicesAvailable, 9000).show();
                return;
            }
            return;
        }
        String registrationId = Utility.getRegistrationId();
        this.registrationId = registrationId;
        // An empty stored id means no saved token, so one is fetched asynchronously instead of
        // answered at once.
        if (registrationId.length() == 0) {
            if (this.firebaseMessaging == null) {
                this.firebaseMessaging = FirebaseMessaging.getInstance();
            }
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new GCMClientManager$1(this, registrationCompletedHandler));
        } else {
            registrationCompletedHandler.onRegistered(this.registrationId);
        }
    }
}
