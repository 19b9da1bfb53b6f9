// Stand-in for the Sourcepoint consent library (com.sourcepoint.cmplibrary), which no registry
// serves: the consent library object. It shows no message; loadMessage ends the flow at once with
// the consent it holds, which is "no consent given" unless a test sets another with setConsents.
package com.sourcepoint.cmplibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent;

import java.util.HashMap;

public class SpConsentLib {

    private static SPConsents consents = noConsent();

    private final Activity activity;
    private final SpClient spClient;

    public SpConsentLib(Activity activity, SpClient spClient) {
        this.activity = activity;
        this.spClient = spClient;
    }

    /** A GDPR consent that grants no vendor, purpose or feature. */
    public static SPConsents noConsent() {
        return new SPConsents(new SPGDPRConsent(new GDPRConsent(new HashMap<>(), new HashMap<>())));
    }

    /** Sets the consent every later loadMessage reports (for tests). */
    public static void setConsents(SPConsents spConsents) {
        consents = spConsents;
    }

    /** Reports the held consent on the main thread, as the library does when a flow ends. */
    public void loadMessage() {
        final SPConsents current = consents;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                spClient.onConsentReady(current);
                spClient.onSpFinished(current);
            }
        });
    }

    public void showView(View view) {
        if (view.getParent() == null) {
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void removeView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
