// Stand-in for the user-report SDK (com.lanlerex.userreport), which no registry serves: a session
// in the app, timed from when it is made.
package com.lanlerex.userreport.models;

public class Session {

    private final long startMillis = System.currentTimeMillis();

    public long getSessionSeconds() {
        return (System.currentTimeMillis() - startMillis) / 1000;
    }
}
