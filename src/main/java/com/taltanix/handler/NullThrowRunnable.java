package com.taltanix.handler;

class NullThrowRunnable implements Runnable {
    @Override
    public void run() {
        // Unboxing null throws NullPointerException, which is logged here and rethrown.
        try {
            ((Boolean) null).booleanValue(); // get a null Boolean and throw
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
