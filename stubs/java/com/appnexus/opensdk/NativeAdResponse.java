// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk): a native ad response. The
// stand-in never loads one; the type is only passed to listeners.
package com.appnexus.opensdk;

public interface NativeAdResponse {
}
