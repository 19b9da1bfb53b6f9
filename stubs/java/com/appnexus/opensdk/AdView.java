// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk): the base ad view. It keeps what
// the app sets on it and loads nothing, so it stays an empty view and calls back no ad.
package com.appnexus.opensdk;

import android.content.Context;
import android.util.Pair;
import android.widget.FrameLayout;

import java.util.ArrayList;

public abstract class AdView extends FrameLayout {

    public enum GENDER {
        UNKNOWN,
        FEMALE,
        MALE
    }

    private String placementID;
    private AdListener adListener;
    private boolean shouldServePSAs;
    private GENDER gender = GENDER.UNKNOWN;
    private final ArrayList<Pair<String, String>> customKeywords = new ArrayList<>();

    public AdView(Context context) {
        super(context);
    }

    public void setPlacementID(String placementID) {
        this.placementID = placementID;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setShouldServePSAs(boolean shouldServePSAs) {
        this.shouldServePSAs = shouldServePSAs;
    }

    public void setGender(GENDER gender) {
        this.gender = gender;
    }

    public void addCustomKeywords(String key, String value) {
        customKeywords.add(new Pair<>(key, value));
    }

    public ArrayList<Pair<String, String>> getCustomKeywords() {
        return customKeywords;
    }

    /** No request is made; returns false as the SDK does when no request starts. */
    public boolean loadAd() {
        return false;
    }

    /** The response of the last load; none, as nothing is loaded. */
    public ANAdResponseInfo getAdResponseInfo() {
        return null;
    }

    public int getCreativeHeight() {
        return 0;
    }

    public void activityOnPause() {
    }

    public void activityOnResume() {
    }

    public void activityOnDestroy() {
    }
}
