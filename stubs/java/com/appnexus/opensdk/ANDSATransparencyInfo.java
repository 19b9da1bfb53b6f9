// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk): one Digital Services Act
// transparency entry, a domain and its parameters.
package com.appnexus.opensdk;

import java.util.ArrayList;

public class ANDSATransparencyInfo {

    private final String domain;
    private final ArrayList<Integer> dsaParams;

    public ANDSATransparencyInfo(String domain, ArrayList<Integer> dsaParams) {
        this.domain = domain;
        this.dsaParams = dsaParams;
    }

    public ArrayList<Integer> getDSAParams() {
        return dsaParams;
    }
}
