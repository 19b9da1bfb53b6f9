/*
 * Records one ad-contact or share action in the background. actionType selects an event name and
 * extra bundle keys. The bundle is logged as either a generate_lead event (code 301) or a share
 * event (codes 302 to 308) and tracked as an analytics event. A page view carrying the event name
 * and the source is then sent, but only when a network is available.
 */
package com.taltanix.main;

import android.os.AsyncTask;
import android.os.Bundle;

import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.Utility;

public class CallCountAsync extends AsyncTask<Void, Void, Void> {

    /**
     * The caller's bundle is changed in place: a "lead_type" or "method" key is added. It must be
     * non-null for every known code.
     */
    public final Bundle params;
    public final String source;
    public final int actionType;

    public CallCountAsync(String source, int actionType, Bundle params) {
        this.actionType = actionType;
        this.source = source;
        this.params = params;
    }

    @Override
    public final Void doInBackground(Void... args) {
        String eventName = "";
        switch (actionType) {
            case 301:
                eventName = "vif-phone-android";
                params.putString("lead_type", "call");
                MyApplication.logEvent(params, "generate_lead");
                MyApplication.trackEvent("Liidi", "PuheluApp", "");
                break;
            case 302:
                eventName = "vif-facebook-android";
                params.putString("method", "Facebook");
                MyApplication.logEvent(params, "share");
                MyApplication.trackEvent("Social Ad Share", "Facebook", "");
                break;
            case 303:
                eventName = "vif-twitter-android";
                params.putString("method", "Twitter");
                MyApplication.logEvent(params, "share");
                MyApplication.trackEvent("Social Ad Share", "Twitter", "");
                break;
            case 305:
                eventName = "vif-whatsapp-android";
                params.putString("method", "Whatsapp");
                MyApplication.logEvent(params, "share");
                MyApplication.trackEvent("Social Ad Share", "Whatsapp", "");
                break;
            case 307:
                eventName = "vif-sms-android";
                params.putString("method", "SMS");
                MyApplication.logEvent(params, "share");
                MyApplication.trackEvent("Social Ad Share", "SMS", "");
                break;
            case 308:
                eventName = "send-link-to-friend-android";
                params.putString("method", "Share Link to Friends");
                MyApplication.logEvent(params, "share");
                MyApplication.trackEvent("Social Ad Share", "Share Link to Friends", "");
                break;
            // Unknown codes log and track nothing, but still send a page view with an empty event
            // name.
            default:
                break;
        }
        // Without a connection the page view is dropped, while the events logged above are still
        // recorded.
        if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
            Utility.sendPageView(MyApplication.appContext, eventName, source);
        }
        return null;
    }
}
