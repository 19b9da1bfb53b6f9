// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk): a native ad request. It keeps
// the keywords added to it and loads nothing.
package com.appnexus.opensdk;

import android.util.Pair;

import java.util.ArrayList;

public class NativeAdRequest {

    private final ArrayList<Pair<String, String>> customKeywords = new ArrayList<>();

    public void addCustomKeywords(String key, String value) {
        customKeywords.add(new Pair<>(key, value));
    }
}
