// Stand-in for the Sourcepoint consent library (com.sourcepoint.cmplibrary): one vendor's grant.
package com.sourcepoint.cmplibrary.model.exposed;

public class GDPRPurposeGrants {

    private final boolean granted;

    public GDPRPurposeGrants(boolean granted) {
        this.granted = granted;
    }

    public boolean getGranted() {
        return granted;
    }
}
