// Stand-in for the Sourcepoint consent library (com.sourcepoint.cmplibrary): the consents the
// flow ends with.
package com.sourcepoint.cmplibrary.model.exposed;

public class SPConsents {

    private final SPGDPRConsent gdpr;

    public SPConsents(SPGDPRConsent gdpr) {
        this.gdpr = gdpr;
    }

    public SPGDPRConsent getGdpr() {
        return gdpr;
    }
}
