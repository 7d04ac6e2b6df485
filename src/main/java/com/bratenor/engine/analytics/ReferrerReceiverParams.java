/*
 * Plain holder of five install parameters. The constructor sets them, but they stay public and
 * mutable.
 */
package com.bratenor.engine.analytics;

/**
 * The install parameters that ReferrerReceiver takes from the install referrer.
 */
public class ReferrerReceiverParams {

    public int m_campaignID;
    public int m_channelID;
    public String m_sourceCarrier;
    public String m_installationTag;
    public int m_medium;

    /**
     * Arguments go to the fields in the order given, with no checks; strings may be null.
     */
    public ReferrerReceiverParams(int campaignID, int channelID, String sourceCarrier, String installationTag, int medium) {
        m_campaignID = campaignID;
        m_channelID = channelID;
        m_sourceCarrier = sourceCarrier;
        m_installationTag = installationTag;
        m_medium = medium;
    }
}
