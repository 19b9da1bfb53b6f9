// Stand-in for Firebase Cloud Messaging on the host, a device service the JVM lacks: a Robolectric
// shadow of FirebaseMessaging (named in robolectric.properties). getInstance() needs no FirebaseApp,
// and getToken() completes at once with TOKEN, the device's push token. It sits in the library's
// package because the constructor it replaces takes that package's own types.
package com.google.firebase.messaging;

import com.google.android.datatransport.TransportFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.inject.Provider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {

    /** The push token this device gets. */
    public static final String TOKEN = "stand-in-fcm-token-0001";

    private static FirebaseMessaging instance;

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(null, null, null, null, null, null, null, null, null);
        }
        return instance;
    }

    /** The real constructor wires up Firebase and Play services; here nothing is needed. */
    @Implementation
    protected void __constructor__(FirebaseApp firebaseApp, FirebaseInstanceIdInternal iid,
            Provider<TransportFactory> transportFactory, Subscriber subscriber, Metadata metadata, GmsRpc gmsRpc,
            Executor taskExecutor, Executor initExecutor, Executor fileExecutor) {
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }
}
