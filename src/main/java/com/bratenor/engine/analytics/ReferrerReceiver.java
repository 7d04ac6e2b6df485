/*
 * Handles the Play Store install-referrer broadcast. It initialises the engine, hands the intent
 * to the analytics manager, reports an install or an upgrade event and sends events at once. It
 * then parses the "referrer" extra as '&'-separated key=value pairs and writes campaign, channel,
 * carrier and tag back to the engine prefs. Fields the referrer does not supply keep their stored
 * values. If any step throws before the setters run, the prefs are left unchanged and an error
 * report is sent.
 */
package com.bratenor.engine.analytics;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.logic.UpgradeManager;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.infra.IAnalyticsManager;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiBroadcastReceiver;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.FlowLogger;

import java.util.HashMap;

public class ReferrerReceiver extends WeFiBroadcastReceiver {
    private static final String REFERRER_KEY = "referrer";
    /**
     * The utm keys do not map to fields by name: utm_content becomes the campaign ID, utm_term the
     * channel ID, utm_campaign the installation tag and utm_source the carrier.
     */
    private static final String CAMPAIGN = "utm_campaign";
    private static final String CAMPAIGN_ID = "utm_content";
    private static final String CHANNEL_ID = "utm_term";
    private static final String MEDIUM = "utm_medium";
    private static final String SOURCE = "utm_source";

    // Constructor
    public ReferrerReceiver() {
        // Google Play install referrer broadcast action
        super("com.android.vending.INSTALL_REFERRER", PoolExecutor.GLOBAL_TASKS);
    }

    @Override
    public void inReceive(Context context, Intent intent, BroadcastExtraData data) {
        String refererKey = null;
        // Non-UI modules need to call SingleWeFiApp.init before using the engine
        SingleWeFiApp.init(context.getApplicationContext(), new SingleServiceContext());

        EnginePrefsItf prefs = EnginePrefs.getInstance();
        // Params start from the stored prefs, so a referrer key that is absent or fails to parse
        // leaves the stored value as it was; medium starts at -1 and is only logged, never stored.
        ReferrerReceiverParams params = new ReferrerReceiverParams(prefs.getCampaignID(), prefs.getChannelID(),
                prefs.getInstallationCarrier(), prefs.getInstallationTag(), -1);

        try {
            IAnalyticsManager analyticsManager = AnalyticsManager.getInstance();
            FlowLogger.i("Started ReferrerReceiver.onReceive");
            // A failure inside the analytics manager's own referrer handling is swallowed, so the
            // install or upgrade event and the pref update still happen.
            try {
                analyticsManager.onReceive(context, intent);
            } catch (Exception e) {
                // ignore
            }

            if (UpgradeManager.getInstance().isFirstInstall()) {
                // Report an install
                analyticsManager.trackInstallEvent();
            } else {
                // Report an Upgrade
                analyticsManager.trackUpgradeEvent();
            }
            analyticsManager.sendEventsNow();
            refererKey = intent.getStringExtra(REFERRER_KEY);
            updateParams(params, refererKey);

            // Update EnginePrefs
            prefs.setCampaginID(params.m_campaignID);
            prefs.setChannelID(params.m_channelID);
            prefs.setInstallationCarrier(params.m_sourceCarrier);
            prefs.setInstallationTag(params.m_installationTag);
        } catch (Throwable e) {
            // At this point params holds the prefs snapshot plus whatever updateParams had already
            // set, so the report shows the partly parsed state.
            ErrorReportsMngr.errorReport(e, "refererKey=", refererKey,
                    ", CampaignID=" + params.m_campaignID,
                    ", channelID=" + params.m_channelID
                            + " SourceCarrier=" + params.m_sourceCarrier
                            + " installTag=" + params.m_installationTag);
        }
    }

    /**
     * Each integer field is parsed on its own, so one bad value does not block the rest.
     * Integer.parseInt(null) throws NumberFormatException, so a missing key is logged as a warning
     * and keeps its prior value. Example: "utm_content=12&utm_term=abc" sets the campaign ID to 12
     * and leaves the channel ID as stored.
     */
    public void updateParams(ReferrerReceiverParams params, String refererKey) {
        FlowLogger.i("ReferrerReceiver REFERRER_KEY=", refererKey);

        // A null or empty referrer leaves params untouched and logs nothing more.
        if (!TextUtils.isEmpty(refererKey)) {
            HashMap<String, String> flagsMap = parseReferrerStr(refererKey);
            if (flagsMap != null) {
                // Get the Referrer parameters
                try {
                params.m_campaignID = Integer.parseInt(flagsMap.get(CAMPAIGN_ID));
                } catch (NumberFormatException exception) {
                    FlowLogger.w("ReferrerReceiver - inReceive: " + CAMPAIGN_ID + "=", flagsMap.get(CAMPAIGN_ID));
                }
                try {
                params.m_channelID = Integer.parseInt(flagsMap.get(CHANNEL_ID));
                } catch (NumberFormatException exception) {
                    FlowLogger.w("ReferrerReceiver - inReceive: " + CHANNEL_ID + "=", flagsMap.get(CHANNEL_ID));
                }
                String source = flagsMap.get(SOURCE);
                if (source != null) {
                    params.m_sourceCarrier = source;
                }
                String installTag = flagsMap.get(CAMPAIGN);
                if (installTag != null) {
                    params.m_installationTag = installTag;
                }
                try {
                    params.m_medium = Integer.parseInt(flagsMap.get(MEDIUM));
                } catch (NumberFormatException exception) {
                    FlowLogger.w("ReferrerReceiver - inReceive: " + MEDIUM + "=", flagsMap.get(MEDIUM));
                }
            }
            FlowLogger.i("refererKey =", refererKey,
                    " CampaignID=", params.m_campaignID,
                    " ChannelID=", params.m_channelID,
                    " SourceCarrier=", params.m_sourceCarrier,
                    " InstallationTag=", params.m_installationTag,
                    " Medium=", params.m_medium);
        }
    }

    /**
     * Only %3D and %26 are decoded; other percent escapes stay in keys and values. Parsing stops
     * at the first segment that does not split into exactly two parts and keeps the pairs read
     * before it. So "utm_source=x&bad&utm_term=5" yields only utm_source. "a=" (trailing empty
     * value) and "a=b=c" also stop it. A repeated key keeps its last value.
     */
    private HashMap<String, String> parseReferrerStr(String referrerString) {
        String origReferrerString = referrerString;
        // Decode URL-encoded separators in referrerString
        //'=' sign URL encoding
        referrerString = referrerString.replaceAll("%3D", "=");
        // '&' sign URL encoding
        referrerString = referrerString.replaceAll("%26", "&");
        String[] flags = referrerString.split("&");
        HashMap<String, String> flagsMap = new HashMap<String, String>();
        for (int i = 0; i < flags.length; ++i) {
            String[] flag = flags[i].split("=");
            if (flag.length != 2) {
                // Wrong format: the flag is not a single key=value pair,
                // stop the parsing
                break;
            }
            flagsMap.put(flag[0], flag[1]);
        }
        return flagsMap;
    }

    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent) {
        // The log entry is fixed text and does not depend on the intent.
        return new BroadcastLogData("<ReferrerReceiver> event received");
    }
}
