// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk): the init callback.
package com.appnexus.opensdk;

public interface InitListener {

    void onInitFinished(boolean success);
}
