// Stand-in for the Sourcepoint consent library (com.sourcepoint.cmplibrary): the campaign kind.
package com.sourcepoint.cmplibrary.exception;

public enum CampaignType {
    GDPR
}
