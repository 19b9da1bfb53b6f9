/*
 * Runnable that sets the given Search's isConsentShown field to false on whichever thread runs it.
 */
package com.taltanix.main;

/** Nollaa Search-näkymän isConsentShown-lipun. */
public final class ClearFlagRunnable implements Runnable {
    public final Search target;

    public ClearFlagRunnable(Search target) {
        this.target = target;
    }

    @Override
    public void run() {
        this.target.isConsentShown = false;
    }
}
