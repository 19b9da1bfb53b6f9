package com.iab.omid.library.microsoft.internal;

import android.view.View;

import com.iab.omid.library.microsoft.adsession.AdSession;
import com.iab.omid.library.microsoft.publisher.AdSessionStatePublisher;

import java.util.Collection;
import java.util.Collections;

/**
 * Publishes app state changes to the ad sessions and treats the app as focused while a tracked ad view has window focus.
 */

public class FocusAwareAppState extends ActivityStateMonitor {

    public static final FocusAwareAppState instance = new FocusAwareAppState();

    /**
     * Sends the new app state (foregrounded or backgrounded) to every ad session whose web view is still present.
     */
    @Override
    public final void notifyForegroundState(final boolean newState) {
        // State goes to every registered session, not only the tracked ones used for volume and
        // focus.
        Collection<AdSession> sessions = Collections.unmodifiableCollection(AdSessionRegistry.instance.sessions);

        for (AdSession session : sessions) {
            AdSessionStatePublisher publisher = session.publisher;

            // Sessions whose web view reference has been cleared are skipped, so no script is
            // built for them.
            if (publisher.webViewRef.get() != null) {
                WebBridge.instance.callBridge(
                        publisher.getWebView(), "setState", newState ? "foregrounded" : "backgrounded", publisher.adSessionId);
            }
        }
    }

    /**
     * Returns whether the view of any tracked ad session has window focus.
     * @return boolean flag to indicate whether a tracked ad view has window focus
     */
    @Override
    public final boolean isWindowFocused() {

        Collection<AdSession> sessions = Collections.unmodifiableCollection(AdSessionRegistry.instance.trackedSessions);

        for (AdSession session : sessions) {

            View adViewObj = session.adView.get();
            // One focused tracked ad view is enough to count as focused; an empty tracked list
            // gives false.
            if (adViewObj!= null && adViewObj.hasWindowFocus()) {

                return true;
            }
        }
        return false;
    }
}
