/*
 * Runnable whose body raises an exception inside try and only prints its stack trace.
 */
package com.taltanix.main;

class AdNewPostActivity$63 implements Runnable {
    @Override
    public final void run() {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
