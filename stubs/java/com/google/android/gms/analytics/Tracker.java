// Stand-in for Google Analytics (com.google.android.gms.analytics): a tracker. It keeps the
// values set on it and sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> params = new HashMap<>();

    Tracker() {
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /** Takes a hit built by HitBuilders; the stand-in sends it nowhere. */
    public void send(Map<String, String> hit) {
    }
}
