/*
 * Init listener that ignores the SDK's initialization result, success or failure.
 */
package com.taltanix.main;

import com.appnexus.opensdk.InitListener;

class CarAdViewMail$1
  implements InitListener
{
  @Override
  public final void onInitFinished(boolean success) {}

  public CarAdViewMail$1() {}
}
