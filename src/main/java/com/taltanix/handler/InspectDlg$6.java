package com.taltanix.handler;

class InspectDlg$6 implements Runnable
{  
  @Override
  public void run()
  {
    // Always raises a NullPointerException, which is only logged
    try {
      throw null;
    } catch (Exception e) {
      e.printStackTrace();
      // Returns right after logging, so run has no other effect.
      return;
    }
  }
}
