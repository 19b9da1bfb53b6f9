// Stand-in for the user-report SDK's UserReport class (com.lanlerex.userreport), which no registry
// serves. It keeps the tracking mode set on it and reports nothing anywhere.
package com.lanlerex.userreport;

public class UserReport {

    private boolean anonymousTracking = true;

    public void setAnonymousTracking(boolean anonymousTracking) {
        this.anonymousTracking = anonymousTracking;
    }
}
