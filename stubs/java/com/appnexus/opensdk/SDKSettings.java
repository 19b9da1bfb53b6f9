// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk): global SDK settings.
package com.appnexus.opensdk;

public final class SDKSettings {

    private static boolean doNotTrack;

    private SDKSettings() {
    }

    public static void setDoNotTrack(boolean doNotTrack) {
        SDKSettings.doNotTrack = doNotTrack;
    }
}
