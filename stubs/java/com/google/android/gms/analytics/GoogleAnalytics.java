// Stand-in for Google Analytics (com.google.android.gms.analytics; the play-services-analytics
// implementation is not served): the analytics instance. It sends nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    /** A tracker for the given tracker configuration (an XML resource id). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
