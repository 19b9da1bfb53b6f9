// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk): the GDPR consent settings sent
// with ad requests. Kept in memory.
package com.appnexus.opensdk;

import android.content.Context;

public final class ANGDPRSettings {

    private static Boolean consentRequired;
    private static String consentString;

    private ANGDPRSettings() {
    }

    public static void setConsentRequired(Context context, Boolean required) {
        consentRequired = required;
    }

    public static void setConsentString(Context context, String consent) {
        consentString = consent;
    }
}
