package com.iab.omid.library.microsoft.internal;

import com.iab.omid.library.microsoft.adsession.AdSession;

import java.util.ArrayList;

/**
 * Maintains lists of ad sessions to be notified about app/window events.
 */

public class AdSessionRegistry {

    public static final AdSessionRegistry instance = new AdSessionRegistry();

    /**
     * Sessions that receive foreground and background state.
     */
    public final ArrayList<AdSession> sessions = new ArrayList<AdSession>();
    /**
     * Sessions that receive volume, foreground time and view walks, and decide window focus.
     */
    public final ArrayList<AdSession> trackedSessions = new ArrayList<AdSession>();
}
