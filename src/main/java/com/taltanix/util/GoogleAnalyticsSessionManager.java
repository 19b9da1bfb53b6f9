/*
 * Holds a static instance slot, a target class and a session counter, with no behavior.
 */
package com.taltanix.util;

public class GoogleAnalyticsSessionManager {

    public static GoogleAnalyticsSessionManager instance;
    public Class targetClass;

    public int sessionCount;
}
