// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk): the result of a failed ad
// request. The stand-in never reports one; the type is only passed to listeners.
package com.appnexus.opensdk;

public final class ResultCode {

    private ResultCode() {
    }
}
