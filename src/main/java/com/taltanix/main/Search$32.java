package com.taltanix.main;

/**
 * Stateless task. Running it only prints a stack trace; nothing propagates to the caller.
 */
class Search$32 implements Runnable {
   @Override
   public final void run() {
      try {
         // always fails with a NullPointerException, which is only logged
         throw null;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
