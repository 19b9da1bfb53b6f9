// Stand-in for the Sourcepoint consent library (com.sourcepoint.cmplibrary): a GDPR consent, the
// grants per vendor id and the TCF data (IABTCF_* keys).
package com.sourcepoint.cmplibrary.model.exposed;

import java.util.Map;

public class GDPRConsent {

    private final Map<String, GDPRPurposeGrants> grants;
    private final Map<String, Object> tcData;

    public GDPRConsent(Map<String, GDPRPurposeGrants> grants, Map<String, Object> tcData) {
        this.grants = grants;
        this.tcData = tcData;
    }

    public Map<String, GDPRPurposeGrants> getGrants() {
        return grants;
    }

    public Map<String, Object> getTcData() {
        return tcData;
    }
}
