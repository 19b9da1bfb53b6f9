// Stand-in for the user-report SDK (com.lanlerex.userreport), which no registry serves: a rule
// that decides when to invite the user to a survey.
package com.lanlerex.userreport.rules;

public interface InvitationRule<T> {

    T getValue();

    boolean isTriggered();
}
