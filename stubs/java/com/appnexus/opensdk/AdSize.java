// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk): an ad size in dp.
package com.appnexus.opensdk;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
