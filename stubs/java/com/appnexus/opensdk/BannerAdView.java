// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk): the banner view. It keeps the
// sizes and options the app sets and, like AdView, loads nothing.
package com.appnexus.opensdk;

import android.content.Context;

import java.util.ArrayList;

public class BannerAdView extends AdView {

    private ArrayList<AdSize> adSizes = new ArrayList<>();
    private boolean allowVideoDemand;
    private boolean resizeAdToFitContainer;
    private int autoRefreshInterval;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(ArrayList<AdSize> adSizes) {
        this.adSizes = adSizes;
    }

    public void setAllowVideoDemand(boolean allowVideoDemand) {
        this.allowVideoDemand = allowVideoDemand;
    }

    public void setResizeAdToFitContainer(boolean resizeAdToFitContainer) {
        this.resizeAdToFitContainer = resizeAdToFitContainer;
    }

    public void setAutoRefreshInterval(int autoRefreshInterval) {
        this.autoRefreshInterval = autoRefreshInterval;
    }
}
