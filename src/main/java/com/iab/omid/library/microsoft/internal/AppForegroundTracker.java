/*
 * Listens for foreground changes. On each background-to-foreground transition it records the time
 * and, when notifyEnabled is set, pushes a copy of that time to every tracked ad session.
 */
package com.iab.omid.library.microsoft.internal;

import com.iab.omid.library.microsoft.adsession.AdSession;
import com.iab.omid.library.microsoft.utils.Clock;

import java.util.Collections;
import java.util.Date;

/**
 * Records when the app comes to the foreground and passes that time to the tracked ad sessions.
 */

public class AppForegroundTracker implements ActivityStateMonitor.StateListener {

    public final ActivityStateMonitor monitor;
    public boolean foreground;
    public final Clock clock = new Clock();
    public Date lastForegroundTime;
    /**
     * Defaults to false, so times are recorded but not sent until this is set.
     */
    public boolean notifyEnabled;

    public static final AppForegroundTracker instance =
            new AppForegroundTracker(new ActivityStateMonitor());

    public AppForegroundTracker(ActivityStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onForegroundChanged(boolean appState) {

        // Acts only on a false-to-true transition; repeated true reports do nothing.
        if (!foreground && appState) {
            Date newTime = new Date();

            // The stored time only moves forward; a new Date that is not after the stored one is
            // dropped.
            if (lastForegroundTime == null || newTime.after(lastForegroundTime)) {
                lastForegroundTime = newTime;

                if (notifyEnabled ) {
                    for (AdSession session : Collections.unmodifiableCollection(AdSessionRegistry.instance.trackedSessions)) {
                        // Each session gets its own clone, so no session can alter the shared
                        // stored date.
                        session.publisher
                                .setLastForegroundDate(lastForegroundTime != null ? (Date) lastForegroundTime.clone() : null);
                    }
                }
            }
        }
        // Updated on every call, so the next transition test compares against the latest reported
        // state.
        foreground = appState;
    }

}
