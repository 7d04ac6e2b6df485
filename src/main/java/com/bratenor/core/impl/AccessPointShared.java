package com.bratenor.core.impl;

import com.bratenor.core.loc.WfLocation;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.core.type.WfCoreType;
import com.bratenor.dtct.wispr.TWisprProxyValues;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Ssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.cache.TCacheType;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.opn.WfOpnWifiItf;

import wefi.cl.WispInfoReq;

/**
 * Data of an access point, with accessors and duplication support
 */
public class AccessPointShared implements WfUnknownItf {
    private static final String mModule = "AccessPoint";
    private static final int RIDICULOUSLY_LOW_RSSI = -999;

    public WfApBehaviorMgrData mBehaviorMgrData;
    public TBeaconType mType; // Infrastructure or ad-hoc
    public Ssid mSsid;
    public TEncMode mEncMode;
    public TProfileStatus mProfileStatus;
    public int mFlags;
    private int mNumConnectionFailures;
    private int mBestRssiOnFailure;
    public byte mNumSpocClicksEver;
    private AccessPointCaptive mCaptive;
    private WfLocation mLocationFromServer;
    private WfLocation mLocallySetLocation;
    private WfPublicData mPublicData;
    private WfAddress mAddressData;
    private WfApQuality mQuality;
    public TUserPreference mUserPref;
    /**
     * Platform specific data
     * */
    public WfUnknownItf mPlatformSpecificOpaque;
    /// Order in which connecting was attempted
    public int mConnectionOrder;
    /// Which caches this access point was fetched from. Bits ordered according to TCacheType
    public int mCacheTypeBitField;
    /// The last time it was disconnected from
    public long mDisconnectedTime;
    /// The affinity associated with this access point
    public TAffinity mAffinity;
    /// The OPEN data for this AP
    public WfOpnWifiItf mOpn;
    /// Results of the last time the service was checked
    public TServiceDetectorResult mLastServiceDetectorResult;
    /// Flags relating to which data from the local client was added
    public int mLocalCacheUpdateFlags;
    /// The age of the youngest member in an aggregated measurement
    public int mYoungestMemberAge;

    /**
     * Creates the shared data, all its objects have been allocated
     */
    public static AccessPointShared Create() {
        // Create is the only path that runs Construct, so objects made here start with an empty
        // SSID, quality, public and behavior data instead of nulls.
        AccessPointShared self = new AccessPointShared();
        self.Construct();
        return self;
    }

    /**
     * Leaves every reference field null except those given constants. The failure RSSI starts at
     * the sentinel, so any real reading replaces it.
     */
    private AccessPointShared() {
        mType = TBeaconType.WF_BEACON_INFRASTRUCTRE;
        mSsid = null;
        mEncMode = TEncMode.ENC_UNKNOWN;
        mProfileStatus = TProfileStatus.PFS_UNKNOWN;
        mFlags = 0;
        mNumConnectionFailures = 0;
        mBestRssiOnFailure = RIDICULOUSLY_LOW_RSSI;
        mNumSpocClicksEver = 0;
        mCaptive = null;
        mLocationFromServer = null;
        mLocallySetLocation = null;
        mPublicData = null;
        mAddressData = null;
        mQuality = null;
        mUserPref = TUserPreference.UPRF_NONE;
        mPlatformSpecificOpaque = null;
        mConnectionOrder = 0;
        mCacheTypeBitField = 0;
        mDisconnectedTime = 0;
        mAffinity = TAffinity.APA_NONE;
        mOpn = null;
        mLastServiceDetectorResult = TServiceDetectorResult.WF_SERVICE_NOT_TESTED;
        mLocalCacheUpdateFlags = 0;
        mYoungestMemberAge = 0;
    }

    private void Construct() {
        mSsid = new Ssid();
        mQuality = WfApQuality.Create();
        mPublicData = WfPublicData.Create();
        mBehaviorMgrData = WfApBehaviorMgrData.Create();
    }

    /**
     * Add a new cache type to the cache bit field
     */
    public void AddCacheType(TCacheType cacheType) {
        // Setting a bit already present changes nothing, so adding the same cache type twice is
        // harmless.
        int bit = CacheTypeBit(cacheType);

        mCacheTypeBitField |= bit;
    }

    /**
     * Return true if data was fetched from this cache
     */
    public boolean IsFromCache(TCacheType cacheType) {
        int bit = CacheTypeBit(cacheType);

        return ((mCacheTypeBitField & bit) != 0);
    }

    /**
     * One bit per enum constant: ordinal 3 gives 8. Java uses only the low five bits of an int
     * shift count, so ordinal 32 would give bit 1 and collide with ordinal 0.
     */
    private static int CacheTypeBit(TCacheType cacheType) {
        int bit = 1 << cacheType.ordinal();

        return bit;
    }

    /**
     * Deep clone this object
     */
    public AccessPointShared Duplicate() {
        // Construct is not called here, so no objects are allocated only to be replaced by the
        // copies below.
        AccessPointShared dup = new AccessPointShared();

        dup.mType = mType;
        dup.mEncMode = mEncMode;
        dup.mProfileStatus = mProfileStatus;
        dup.mFlags = mFlags;
        dup.mNumConnectionFailures = mNumConnectionFailures;
        dup.mBestRssiOnFailure = mBestRssiOnFailure;
        dup.mNumSpocClicksEver = mNumSpocClicksEver;
        dup.mUserPref = mUserPref;
        dup.mConnectionOrder = mConnectionOrder;
        dup.mCacheTypeBitField = mCacheTypeBitField;
        dup.mDisconnectedTime = mDisconnectedTime;
        dup.mAffinity = mAffinity;
        dup.mLastServiceDetectorResult = mLastServiceDetectorResult;
        dup.mLocalCacheUpdateFlags = mLocalCacheUpdateFlags;
        dup.mYoungestMemberAge = mYoungestMemberAge;

        DuplicateBehaviorMgrData(dup);
        DuplicateSsid(dup);
        DuplicateCaptiveData(dup);
        DuplicateQualityData(dup);
        DuplicateLocationFromServer(dup);
        DuplicateLocallySetLocation(dup);
        DuplicatePublicData(dup);
        DuplicateAddressData(dup);
        DuplicateOpenData(dup);

        // Copied by reference, not cloned: the original and the duplicate share the same platform
        // object.
        dup.mPlatformSpecificOpaque = mPlatformSpecificOpaque;

        return dup;
    }


    /**
     * Unlike the SSID, captive and open-data helpers, this one has no null check and passes the
     * field straight to Clone.
     */
    private void DuplicateBehaviorMgrData(AccessPointShared dup) {
        dup.mBehaviorMgrData = WfApBehaviorMgrData.Clone(mBehaviorMgrData);
    }

    private void DuplicateSsid(AccessPointShared dup) {
        if (mSsid == null) {
            dup.mSsid = null;
        } else {
            dup.mSsid = new Ssid(mSsid);
        }
    }

    private void DuplicateCaptiveData(AccessPointShared dup) {
        if (mCaptive == null) {
            dup.mCaptive = null;
        } else {
            dup.mCaptive = mCaptive.Duplicate();
        }
    }

    private void DuplicateLocationFromServer(AccessPointShared dup) {
        dup.mLocationFromServer = WfLocation.Duplicate(mLocationFromServer);
    }

    private void DuplicateLocallySetLocation(AccessPointShared dup) {
        dup.mLocallySetLocation = WfLocation.Duplicate(mLocallySetLocation);
    }

    private void DuplicatePublicData(AccessPointShared dup) {
        dup.mPublicData = WfPublicData.Duplicate(mPublicData);
    }

    private void DuplicateAddressData(AccessPointShared dup) {
        dup.mAddressData = WfAddress.Duplicate(mAddressData);
    }

    private void DuplicateOpenData(AccessPointShared dup) {
        if (mOpn == null) {
            dup.mOpn = null;
        } else {
            dup.mOpn = mOpn.Clone();
        }
    }

    /**
     * Dereferences mQuality without a null check. Nothing here ever assigns null to it, and Create
     * always sets it.
     */
    private void DuplicateQualityData(AccessPointShared dup) {
        WfApQuality thisQuality = mQuality;

        dup.mQuality = thisQuality.Duplicate();
    }

    /**
     * Return the encryption mode group
     */
    public int GetEncModeGroup() {
        return WfCoreType.EncModeGroup(mEncMode);
    }


    /**
     * Mark the access point as captive; captive data is only created, never cleared here
     */
    public void SetIsCaptive(boolean isCaptive) {
        // Only a change from not captive to captive takes effect. Passing false never clears
        // existing captive data, and passing true when already captive keeps the existing data.
        boolean wasCaptive = IsCaptive();

        // State change only
        if (isCaptive != wasCaptive && isCaptive) {
            if (isCaptive) {
                this.mCaptive = AccessPointCaptive.Create();
            } else {
                this.mCaptive = null;
            }
        }
    }

    /**
     * Retrieve captive state
     */
    public boolean IsCaptive() {
        return (mCaptive != null);
    }

    /**
     * Provide access to the captive data (if not a captive access point, return null)
     */
    public AccessPointCaptive GetCaptiveData() {
        return mCaptive;
    }

    /**
     * Provide access to the quality data
     */
    public WfApQuality GetQuality() {
        return mQuality;
    }

    /**
     * Mark the captive report as invalid
     */
    public void NullifyCaptiveReport() {
        if (mCaptive != null) {
            mCaptive.NullifyCaptiveReportToServer();
        }
    }

    /**
     * Reset the historic quality values
     */
    public void ResetQualityHistoricValues() {
        this.mQuality.ResetHistoricValues();
    }

    /**
     * Reset the quality real-time values
     */
    public void ResetQualityRealTimeValues() {
        this.mQuality.ResetRealTimeValues();
    }

    /**
     * If available, return the WISPr information request to report to the server
     *
     * @return Information request, or null if not a captive access point
     */
    final public WispInfoReq GetWisprInfoRequest() {
        return ((mCaptive == null) ? null : mCaptive.GetWisprReportToServer());
    }

    /**
     * Store the local WISPr results so they can be reported to the server.
     */
    public void SetWisprLocalResults(String networkId,
                                     String locName, String loginUrl, String abortLoginUrl,
                                     TWisprProxyValues proxy, String logOffUrl) {
        // Without captive data the WISPr details are dropped, so SetIsCaptive(true) must come
        // first.
        if (mCaptive == null) {
            // The level check skips building the log string when warnings are not logged.
            if (WfLog.mLevel >= 2) {
                WfLog.Warn(mModule, SsidLog("Ignoring WISPr data because access point is not set as captive"));
            }
        } else {
            mCaptive.SetLocallyMeasuredWisprDetails(networkId,
                    locName, loginUrl, abortLoginUrl,
                    proxy, logOffUrl);
        }
    }

    /**
     * Mark the WISPr report as invalid
     */
    public void NullifyWisprReportToServer() {
        if (mCaptive != null) {
            mCaptive.NullifyWisprReportToServer();
        }
    }


    /**
     * Reset failure to connect count for this access point
     */
    public void ResetConnectionFailures() {
        // The count and the best RSSI are reset together, so BestRssiOnFailure is the sentinel
        // whenever the count is zero.
        mNumConnectionFailures = 0;
        mBestRssiOnFailure = RIDICULOUSLY_LOW_RSSI;
    }

    /**
     * Bump failure to connect count to this access point
     *
     * @return New number of connection failure for this access point
     */
    public int IncreaseConnectionFailures(int rssi) {
        // Keeps the strongest RSSI seen across failures. After failures at -80 and then -70 it
        // holds -70, and -999 is below any real reading.
        if (rssi > mBestRssiOnFailure) {
            mBestRssiOnFailure = rssi;
        }
        // Pre-increment, so the first failure returns 1.
        return (++mNumConnectionFailures);
    }

    /**
     * Number of connection failures for this access point
     */
    public int NumConnectionFailures() {
        return mNumConnectionFailures;
    }

    /**
     * Best RSSI when failing to connect for this access point
     *
     * @return The best failed RSSI. Only valid if access point had at least one failure
     */
    public int BestRssiOnFailure() {
        return mBestRssiOnFailure;
    }

    /**
     * Access Point location from server
     */
    public final WfLocation GetLocationFromServer() {
        return mLocationFromServer;
    }

    /**
     * Stores the caller's object itself, so the caller's later changes to it show up here. Only
     * Duplicate makes a separate copy.
     */
    public void SetLocationFromServer(WfLocation _value) {
        mLocationFromServer = _value;
    }

    /**
     * Access Point location as set locally
     */
    public final WfLocation GetLocallySetLocation() {
        return mLocallySetLocation;
    }

    public void SetLocallySetLocation(WfLocation _value) {
        mLocallySetLocation = _value;
    }

    /**
     * Access Point public data
     */
    public final WfPublicData GetPublicData() {
        return mPublicData;
    }

    public void SetPublicData(WfPublicData _value) {
        mPublicData = _value;
    }

    /**
     * Access Point address data
     */
    public final WfAddress GetAddressData() {
        return mAddressData;
    }

    public void SetAddressData(WfAddress _value) {
        mAddressData = _value;
    }

    /**
     * Current location report is no longer valid
     */
    public void NullifyLocationReport() {
        // Only the locally set location is cleared. The location from the server is kept.
        mLocallySetLocation = null;
    }

    // SSID for log

    private String SsidLog(String msg) {
        // Produces "msg: <ssid>", or "msg: <null>" when no SSID is set.
        StringBuilder sb = new StringBuilder(msg);

        sb.append(": ");

        if (mSsid == null) {
            sb.append("<null>");
        } else {
            sb.append(mSsid.toString());
        }

        return sb.toString();
    }
}
