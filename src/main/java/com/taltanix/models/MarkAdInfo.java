/*
 * Serializable data holder whose four ad strings are set directly or through the three-argument
 * constructor, with view state that starts visible, unselected, at position -1 and with an empty
 * note.
 */
package com.taltanix.models;

import java.io.Serializable;

public class MarkAdInfo implements Serializable {
    public String adId;
    public String adImageUrl;
    public String adUrl;
    public String adText;

    public boolean visible = true;
    public boolean selected = false;
    public int position = -1;
    public String note = "";

    public MarkAdInfo() {
    }

    public MarkAdInfo(String adUrl, String adText, String adId) {
        this.adUrl = adUrl;
        this.adText = adText;
        this.adId = adId;
    }
}
