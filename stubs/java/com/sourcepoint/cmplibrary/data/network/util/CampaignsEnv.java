// Stand-in for the Sourcepoint consent library (com.sourcepoint.cmplibrary): the campaign
// environment.
package com.sourcepoint.cmplibrary.data.network.util;

public enum CampaignsEnv {
    PUBLIC
}
