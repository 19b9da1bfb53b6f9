// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk): the Digital Services Act
// settings sent with ad requests.
package com.appnexus.opensdk;

import java.util.ArrayList;

public final class ANDSASettings {

    private static int dsaRequired;
    private static int pubRender;
    private static ArrayList<ANDSATransparencyInfo> transparencyList = new ArrayList<>();

    private ANDSASettings() {
    }

    public static void setDSARequired(int dsaRequired) {
        ANDSASettings.dsaRequired = dsaRequired;
    }

    public static void setPubRender(int pubRender) {
        ANDSASettings.pubRender = pubRender;
    }

    public static void setTransparencyList(ArrayList<ANDSATransparencyInfo> transparencyList) {
        ANDSASettings.transparencyList = transparencyList;
    }
}
