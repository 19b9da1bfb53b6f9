// Stand-in for the Sourcepoint consent library (com.sourcepoint.cmplibrary): the account,
// property and campaigns a consent library is made for.
package com.sourcepoint.cmplibrary.model.exposed;

import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv;
import com.sourcepoint.cmplibrary.exception.CampaignType;

import java.util.List;

/**
 * Holds the account and property IDs, the property name, the campaigns environment, the message
 * timeout and the campaign types as public final fields, each set once in the constructor.
 */
public class SpConfig {

    public final int accountId;
    public final int propertyId;
    public final String propertyName;
    public final CampaignsEnv campaignsEnv;
    public final long messageTimeout;
    public final List<CampaignType> campaigns;

    public SpConfig(int accountId, int propertyId, String propertyName, CampaignsEnv campaignsEnv,
            long messageTimeout, List<CampaignType> campaigns) {
        this.accountId = accountId;
        this.propertyId = propertyId;
        this.propertyName = propertyName;
        this.campaignsEnv = campaignsEnv;
        this.messageTimeout = messageTimeout;
        this.campaigns = campaigns;
    }
}
