// Stand-in for the Xandr/AppNexus ad SDK (com.appnexus.opensdk): the details of a loaded ad. The
// stand-in loads no ad, so none is ever made.
package com.appnexus.opensdk;

public class ANAdResponseInfo {

    private AdType adType = AdType.UNKNOWN;
    private String creativeId;
    private String tagId;
    private String auctionId;
    private String contentSource;
    private int buyMemberId;
    private ANDSAResponseInfo dsaResponseInfo;

    public AdType getAdType() {
        return adType;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getTagId() {
        return tagId;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getContentSource() {
        return contentSource;
    }

    public int getBuyMemberId() {
        return buyMemberId;
    }

    public ANDSAResponseInfo getDSAResponseInfo() {
        return dsaResponseInfo;
    }
}
