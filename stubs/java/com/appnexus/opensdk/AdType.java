// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk): the kind of a loaded ad.
package com.appnexus.opensdk;

public enum AdType {
    UNKNOWN
}
