// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk), which no registry serves:
// XandrAd, the SDK entry point. There is nothing to set up, so init finishes at once.
package com.appnexus.opensdk;

import android.content.Context;

public final class XandrAd {

    private XandrAd() {
    }

    public static void init(int memberId, Context context, boolean preCacheContent, InitListener listener) {
        if (listener != null) {
            listener.onInitFinished(true);
        }
    }
}
