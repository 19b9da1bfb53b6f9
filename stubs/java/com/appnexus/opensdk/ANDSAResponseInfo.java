// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk): the Digital Services Act part of
// an ad response. The stand-in loads no ad, so none is ever made.
package com.appnexus.opensdk;

import java.util.ArrayList;

public class ANDSAResponseInfo {

    private String behalf;
    private String paid;
    private ArrayList<ANDSATransparencyInfo> transparencyList = new ArrayList<>();

    public String getBehalf() {
        return behalf;
    }

    public String getPaid() {
        return paid;
    }

    public ArrayList<ANDSATransparencyInfo> getTransparencyList() {
        return transparencyList;
    }
}
