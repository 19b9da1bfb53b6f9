/*
 * Implements an invitation rule that triggers once the session's recorded seconds reach a fixed
 * threshold; getValue reports that threshold, not the time spent.
 */
package com.lanlerex.userreport.rules;

import com.lanlerex.userreport.models.Session;

public class SessionTimeSpentInAppRule implements InvitationRule<Long> {

    private final long requiredSessionTime;
    private final Session session;

    @Override
    public Long getValue() {
        return requiredSessionTime;
    }

    public SessionTimeSpentInAppRule(long requiredSessionTime, Session session) {
        this.requiredSessionTime = requiredSessionTime;

        this.session = session;
    }

    @Override
    public boolean isTriggered() {
        // The comparison is inclusive, so a threshold of 60 triggers at exactly 60 seconds.
        return session.getSessionSeconds() >= requiredSessionTime;
    }
}
