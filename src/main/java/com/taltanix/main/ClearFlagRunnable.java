package com.taltanix.main;

/** Nollaa Search-näkymän isConsentShown-lipun. */
public final class ClearFlagRunnable implements Runnable {
    public final Search$4 target;

    public ClearFlagRunnable(Search$4 target) {
        this.target = target;
    }

    @Override
    public void run() {
        // Resets isConsentShown so that a later check sees it as false.
        Search$4 outer = this.target;
        outer.outer.isConsentShown = false;
    }
}
