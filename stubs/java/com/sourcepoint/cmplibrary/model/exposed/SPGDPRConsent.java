// Stand-in for the Sourcepoint consent library (com.sourcepoint.cmplibrary): the GDPR campaign's
// consent.
package com.sourcepoint.cmplibrary.model.exposed;

public class SPGDPRConsent {

    private final GDPRConsent consent;

    public SPGDPRConsent(GDPRConsent consent) {
        this.consent = consent;
    }

    public GDPRConsent getConsent() {
        return consent;
    }
}
