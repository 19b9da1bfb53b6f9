package com.taltanix.handler;

/**
 * Running it never lets an exception reach the caller or thread.
 */
class ThrowingRunnable implements Runnable {

    // Always raises a NullPointerException and only logs it
    @Override
    public final void run() {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
