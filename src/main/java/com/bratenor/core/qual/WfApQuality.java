/*
 * Scores an access point for Wi-Fi and for cellular by adding a historical score pair to a
 * real-time score pair derived from signal strength, then scaling each sum by a multiplier.
 * Real-time RSSI is mapped linearly to a 0..1 factor and multiplied by a configured maximum score.
 * The Wi-Fi multiplier depends on affinity, the public flag and operator data, and the cell
 * multiplier on operator data or the OS-reported roaming type. Recalculate stores the scaled sums
 * in mTotal after historic or real-time values are set and after real-time values are reset, and
 * the score getters read only mTotal. All tuning values are public static fields read at call time
 * by every instance.
 */
package com.bratenor.core.qual;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.TAffinity;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.opn.WfOpnBaseItf;
import com.bratenor.types.opn.WfOpnCellItf;
import com.bratenor.types.opn.WfOpnWifiItf;

public class WfApQuality implements WfUnknownItf
{
    private static final String module = "WfApQuality";

    public static final int MAX_QUALITY = 1000000;
    public static int mOrigMaxQ = 127;

    public static int mMaxQw                = 127; //Maximum Qw score
    public static int mMaxQc                = 0;
    public static int mDefaultHw            = 0; //Default Historical Wifi Score
    public static int mDefaultHc            = 0; //Default Historical Cell Score
    public static int mWiFiRssiScore        = 127; // realtime WiFi RSSI score
    /**
     * With the default of 0, every cell factor gives a real-time cell score of 0, so cell quality
     * then comes only from the historical cell score.
     */
    public static int mCellRssiScore        = 0; // realtime Cell RSSI score

    /**
     * Multipliers default to 1.0, so each category is neutral until tuned. They combine by
     * multiplication: an operator-owned network with zero opex and capex gets mOpnOwnFw * 1 * 1.
     */
    public static float mPublicFw            = 1.0f;
    public static float mPrivateFw           = 1.0f;
    public static float mNationalRoamingFc   = 1.0f;
    public static float mInternationalRoamingFc = 1.0f;
    public static float mOpnOwnFw            = 1.0f;
    public static float mOpnPartnerFw        = 1.0f;
    public static float mOpnCompetitorFw     = 1.0f;
    public static float mOpnCorporateFw      = 1.0f;
    public static float mCongestionF        = 1.0f;
    public static float mOpexF               = 1.0f;
    public static float mCapexF              = 1.0f;
    public static float mWifiF               = 1.0f;
    public static float mCellF               = 1.0f;
    /**
     * Cost scale for CostMultiplier: with the penalty at 1.0, a cost equal to this maximum brings
     * the cost factor down to 0.
     */
    public static float mMaxOpex             = 1000000000.0f;
    public static float mMaxCapex            = 1000000000.0f;

    public static int mWifiRssiMin          = -100; // values less of equal to that are have min realtime WiFi score (-100dBm)
    public static int mWifiRssiMax          = -40;  // values more of equal to that are have max realtime WiFi score (-40dBm)

    public static int mCellRssiMin          = -100; // values less of equal to that are have min realtime Cell RSSI score (-100dBm)
    public static int mCellRssiMax          = -40;  // values more of equal to that are have max realtime Cell RSSI score (-40dBm)

    public static int mReselectionPercent   = 25; // percentage of max quality used as reselection gap

    public static long mRxThresholdBps      = 25000; // RX bit rate threshold

    public static  WfNetTechQuality mNetTechQuality  = null; // network type related quality factors

    /**
     * Only the first call creates the network-technology quality object; later calls keep the
     * existing one.
     */
    public static void InitStatic() {
        // create only once
        if (mNetTechQuality == null)
            mNetTechQuality = WfNetTechQuality.Create();
    }

    public static int GetReselectionGap() {
        // With the defaults, 127 * 0.25 = 31.75 truncates to 31. If mMaxQw were 10, 2.5 would
        // truncate to 2 and then be raised to the minimum of 5.
        int gap = (int) (mMaxQw * (mReselectionPercent / 100.0f));

        // minimum gap
        if (gap <= 5)
            gap = 5;

        return gap;
    }

    /**
     * Null means no historical data; the historical getters then substitute mDefaultHw or
     * mDefaultHc, as they also do for a stored -1.
     */
    private WfQuality       mHistoric;
    private WfQuality       mRealTime;
    /**
     * Cached result of Recalculate; GetWiFiScore and GetCellScore return it without recomputing.
     */
    private WfQuality       mTotal;
    private float           mFw = 1.0f; //wifi quality additional multiplier.
    /**
     * Set to 0 whenever a real-time update has no usable cell data, which zeroes the total cell
     * score whatever the history holds.
     */
    private float           mFc = 1.0f; //Cell quality additional multiplier. If no cell, is 0.

	public static WfApQuality Create()
    {
        WfApQuality self = new WfApQuality();
        self.Construct();
        return self;
    }

    public WfApQuality Duplicate()
    {
        // Create allocates fresh pairs, which are then replaced by copies, so the clone shares no
        // mutable pair with this object; a null historic pair stays null.
        WfApQuality clone = Create();
        clone.mHistoric   = WfQuality.Duplicate( mHistoric );
        clone.mRealTime   = WfQuality.Duplicate( mRealTime );
        clone.mTotal      = WfQuality.Duplicate( mTotal    );
        clone.mFw         = mFw;
        clone.mFc         = mFc;

        return clone;
    }

    public void SetHistoricScoreToAtLeast(int wiFiScore, int cellScore)
    {
        // The first value creates the pair exactly as given, including -1 for "none". Later calls
        // only raise each score and ignore -1.
        if (mHistoric == null)
            mHistoric = WfQuality.Create(wiFiScore, cellScore);
        else
            mHistoric.SetAtLeast(wiFiScore, cellScore);
        Recalculate();
    }

    public void SetRealTimeValues(int wifiRssi_dBm, WfCellItf cellData, TAffinity affinity, boolean isPublic, WfOpnWifiItf opn)
    {
        float wiFiF = WiFiRssiFactor(wifiRssi_dBm);
        // Cell data counts only when it is non-null and reports data available; otherwise the cell
        // factor and mFc stay 0.
        boolean cellAvailable = cellData != null && cellData.IsDataAvailable() == true;
		float cellF = 0;

        if (cellAvailable == true)
            cellF = CellRssiFactor(cellData.GetRssi_dBm());
		 
        // Example: -70 dBm gives a factor of 0.5, so 127 * 0.5 = 63.5 truncates to 63.
        int wiFiScore = (int)(mWiFiRssiScore * wiFiF);
        int cellScore = (int)(mCellRssiScore * cellF);

        // SetAtLeast keeps the highest real-time scores seen since the last ResetRealTimeValues,
        // while mFw and mFc are replaced with values for this call only.
        mRealTime.SetAtLeast(wiFiScore, cellScore);
        mFw = GetMutiplierFw(affinity, isPublic, opn);
        mFc = (cellAvailable == true) ? GetMultiplierFc(cellData) : 0;
        Recalculate();
    }

    public void ResetHistoricValues()
    {
        // mTotal is not recalculated here and keeps its previous totals until the next call that
        // runs Recalculate.
        mHistoric = null; // will be treated as if historical data not available
    }

    public void ResetRealTimeValues()
    {
        mRealTime.Set( 0, 0 );
        Recalculate();
    }

    public int GetWiFiScore()
    {
        return mTotal.GetWiFiScore();
    }

    public int GetCellScore()
    {
        return mTotal.GetCellScore();
    }

	public boolean HasHistoricCellScore()
	{
		// A pair whose cell score is -1 exists but holds no cell value.
		return ( mHistoric != null && mHistoric.GetCellScore() != -1 );
	}

    /////////////////////////////////////////////////////////////
    //Private
    ////////////////////////////////////////////////////////////

    private WfApQuality()
    {
    }

    private void Construct()
    {
        mHistoric   = null;
        mRealTime   = WfQuality.Create(0, 0);
        mTotal      = WfQuality.Create(0, 0);
    }

    private void Recalculate()
    {
        // Historical and real-time scores are summed before the multiplier and the product is
        // truncated. Example: historic 0, real-time Wi-Fi 63 and mFw 0.8 give (int) 50.4 = 50.
        int wifi_score = (int)(mFw * (GetHistoricalWiFiScore() + mRealTime.GetWiFiScore()));
        int cell_score = (int)(mFc * (GetHistoricalCellScore() + mRealTime.GetCellScore()));
        mTotal.Set(wifi_score, cell_score);
    }

    private static float GetMutiplierFw(TAffinity affinity, boolean isPublic, WfOpnWifiItf opn)
    {
        float techMultiplier = mWifiF;
        WfOpnBaseItf opnBase = opn;
        // For Wi-Fi the OS-reported type is marked irrelevant, so the roaming factor is 1.0 and
        // only affinity, the public flag and operator data shape the result.
        TCellNetworkType osReportedType = TCellNetworkType.CNT_UNKNOWN;
        boolean osReportedTypeRelevant = false;
        float result = QualityMultiplier(techMultiplier, affinity, isPublic, opnBase, osReportedType, osReportedTypeRelevant);
        return result;
    }

    private static float GetMultiplierFc(WfCellItf cellData)
    {
        WfOpnCellItf opn = cellData.GetOpn();
        float techMultiplier = mCellF;
        // APA_NONE is neither home/friend nor workplace, so cell always takes the default branch
        // of CategorizationMultiplier: operator data when present, else the OS roaming type.
        TAffinity affinity = TAffinity.APA_NONE; // will not be relevant for cell
        boolean isPublic = false; // will not be relevant for cell
        WfOpnBaseItf opnBase = opn;
        TCellNetworkType osReportedType = cellData.GetNetworkType();
        boolean osReportedTypeRelevant = true;
        float result = QualityMultiplier(techMultiplier, affinity, isPublic, opnBase, osReportedType, osReportedTypeRelevant);
        return result;
    }

    private int GetHistoricalWiFiScore()
    {
        int score;
        if (mHistoric == null)
            score = mDefaultHw; // no historical data for this AP yet
        else
        {
            score = mHistoric.GetWiFiScore();
            // A stored -1 is treated like an absent pair, so a partially filled historic pair
            // still contributes the default for its missing side.
            if (score == -1) // -1 means no historical data available
                score = mDefaultHw;
        }
        return score;
    }

    private int GetHistoricalCellScore()
    {
        int score;
        if (mHistoric == null)
            score = mDefaultHc; // no historical data for this AP yet
        else
        {
            score = mHistoric.GetCellScore();
            if (score == -1) // -1 means no historical data available
                score = mDefaultHc;
        }
        return score;
    }

    public static float WiFiRssiFactor( int dBm )
    {
        // Linear map [ mWifiRssiMin, mWifiRssiMax ] to [0,1] multiplier
        if ( dBm < mWifiRssiMin ) dBm = mWifiRssiMin;
        else if ( dBm > mWifiRssiMax ) dBm = mWifiRssiMax;
        // Example: -70 dBm gives 30 / 60 = 0.5. Input of -30 is clamped to -40 and gives 1.0, and
        // -110 is clamped to -100 and gives 0.
        float f = dBm - mWifiRssiMin; // [0, mWifiRssiMax - mWifiRssiMin]
        f /= ( mWifiRssiMax - mWifiRssiMin );
        return f;
    }

    public static float CellRssiFactor( int dBm )
    {
        // Linear map [ mCellRssiMin, mCellRssiMax ] to [0,1] multiplier
        if ( dBm < mCellRssiMin ) dBm = mCellRssiMin;
        else if ( dBm > mCellRssiMax ) dBm = mCellRssiMax;
        // Same clamp-and-scale as the Wi-Fi factor but with the cell bounds; -55 dBm gives 45 / 60
        // = 0.75.
        float f = dBm - mCellRssiMin; // [0, mCellRssiMax - mCellRssiMin]
        f /= ( mCellRssiMax - mCellRssiMin );
        return f;
    }

    public static int CellDefaultScore( WfCellItf cellData )
    {
        int cScore = 0;
        if (cellData != null && cellData.IsDataAvailable()) {
            float cellF = CellRssiFactor(cellData.GetRssi_dBm());
            int realTimeCellScore = (int)(mCellRssiScore * cellF);
            float c_f = GetMultiplierFc(cellData);
            cScore = (int)((mDefaultHc + realTimeCellScore) * c_f);
        }
        return cScore;
    }


    public static float QualityMultiplier(float techMultiplier, TAffinity affinity, boolean isPublic, WfOpnBaseItf opn,
                                                 TCellNetworkType osReportedType, boolean osReportedTypeRelevant)
    {
        float categorizationMultiplier = CategorizationMultiplier(affinity, isPublic, opn, osReportedType, osReportedTypeRelevant);
        // The technology factor, mWifiF or mCellF, scales the categorization factor; with both at
        // 1.0 the categorization factor alone decides.
        float result = techMultiplier * categorizationMultiplier;
        return result;
    }

    private static float CategorizationMultiplier(TAffinity affinity, boolean isPublic, WfOpnBaseItf opn,
                                                         TCellNetworkType osReportedType, boolean osReportedTypeRelevant)
    {
        float FPerAffinity;

        // Home/friend and workplace affinity take mPrivateFw and ignore operator and roaming data.
        // Any other affinity uses operator factors when an operator object exists, and otherwise
        // the roaming and public factors.
        switch (affinity)
        {
            case APA_HOME_OR_FRIEND:
            case APA_WORKPLACE:
                FPerAffinity = mPrivateFw;
                break;

            default:
                FPerAffinity = (opn != null) ? OpnMultiplier(opn) : OsRoamingAndPublicMultiplier(isPublic, osReportedType, osReportedTypeRelevant);
                break;
        }
        return FPerAffinity;
    }

    private static float OpnMultiplier(WfOpnBaseItf opn)
    {
        float type = OpnTypeMultiplier(opn);
        float opex = OpexMultiplier(opn);
        float capex = CapexMultiplier(opn);
        // Type, opex and capex factors multiply. For example, a partner network at 0.9 with a cost
        // factor of 0.75 each gives 0.9 * 0.75 * 0.75 ≈ 0.506.
        float result = type * opex * capex;
        return result;
    }

    private static float OsRoamingAndPublicMultiplier(boolean isPublic, TCellNetworkType osReportedType, boolean osReportedTypeRelevant)
    {
        float osRoamingMultiplier = OsRoamingMultiplier(osReportedType, osReportedTypeRelevant);
        // A public network adds mPublicFw on top of the roaming factor; a non-public one keeps the
        // roaming factor unchanged.
        return osRoamingMultiplier * (isPublic ? mPublicFw : 1f);
    }

    private static float OsRoamingMultiplier(TCellNetworkType osReportedType, boolean osReportedTypeRelevant)
    {
        float f = 1.0f;

        if (osReportedTypeRelevant)
        {
            // Unknown and unknown-type roaming share the international factor; any other reported
            // type keeps 1.0.
            switch (osReportedType)
            {
                case CNT_ROAMING_NATIONAL:
                    f = mNationalRoamingFc;
                    break;

                case CNT_ROAMING_INTERNATIONAL:
                case CNT_ROAMING_UNKNOWN_TYPE:
                case CNT_UNKNOWN:
					f = mInternationalRoamingFc;
					break;

				default:
					break;
            }
        }
        return f;
    }

    private static float OpnTypeMultiplier(WfOpnBaseItf opn)
    {
        float f = 1.0f;
        TOpnOperatorType type = opn.GetOperatorType();
        // OPN_NONE and unrecognized types both keep 1.0; an unrecognized type is also logged when
        // the log level is at least 2.
        switch (type)
        {
            case OPN_OPERATOR:
                f = mOpnOwnFw;
                break;

            case OPN_PARTNER:
                f = mOpnPartnerFw;
                break;

            case OPN_CORPORATE:
                f = mOpnCorporateFw;
                break;

            case OPN_COMPETITOR:
                f = mOpnCompetitorFw;
                break;

            case OPN_NATIONAL_ROAMING:
                f = mNationalRoamingFc;
                break;

            case OPN_INTERNATIONAL_ROAMING:
                f = mInternationalRoamingFc;
                break;

            case OPN_CONGESTED_____USED_ONLY_FOR_SUMMER_2012_DEMO:
                f = mCongestionF;
                break;

            case OPN_NONE:
                //no multiplier.
                break;

            default:
                if (WfLog.mLevel >= 2)
                    WfLog.Warn(module, new StringBuilder("Unknown OPN type: ").append(type).append(". Using no OPN multiplier"));
                //no multiplier.
                break;
        }
        return f;
    }

    private static float OpexMultiplier(WfOpnBaseItf opn)
    {
        float opex = opn.GetOpex();
        return CostMultiplier(opex, mMaxOpex, mOpexF);
    }

    private static float CapexMultiplier(WfOpnBaseItf opn)
    {
        float capex = opn.GetCapex();
        return CostMultiplier(capex, mMaxCapex, mCapexF);
    }

    private static float CostMultiplier(float cost, float maxCost, float penalty)
    {
        // Example: a cost of 250,000,000 against a maximum of 1,000,000,000 with penalty 1.0 gives
        // 1 - 0.25 = 0.75. Any cost at or above maxCost / penalty clamps to 0.
        float result = 1 - ((penalty * cost) / maxCost);
        if (result < 0)
            result = 0;
        return result;
    }
}
