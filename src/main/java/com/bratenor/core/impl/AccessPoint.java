/*
 * Tracks one BSSID through scans, connection rounds, server answers and local internet checks.
 * Network-wide data is read and written through mShared, so a change made through one BSSID is
 * seen through every BSSID that shares the same AccessPointShared. Setters of cached fields return
 * whether anything changed, and when their effect is ALC_AFFECTS they set a bit in the shared
 * mLocalCacheUpdateFlags, which OnLocalCacheUpdated clears. Duplicate gives a copy that has its
 * own shared data.
 */
package com.bratenor.core.impl;

import com.bratenor.cache.type.TLocalCacheBitShift;
import com.bratenor.cache.type.TLocalCacheEffect;
import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.core.loc.WfLocation;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.core.type.TMappingOrigin;
import com.bratenor.core.type.TPreferenceGroup;
import com.bratenor.dtct.wispr.TWisprProxyValues;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.Wf3rdPartyInfoItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.cache.TCacheType;
import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.AccessPointWisprItf;
import com.bratenor.types.core.TGuiGroup;
import com.bratenor.types.core.TInternetStatus;
import com.bratenor.types.core.TUgmStatus;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.core.WfPublicDataItf;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCaptiveProtocolType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TMapType;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.loc.WfAddressItf;
import com.bratenor.types.loc.WfLocationItf;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.xcpt.WfException;

import wefi.cl.AddressRes;
import wefi.cl.ApCaptiveRes;
import wefi.cl.ApRes;
import wefi.cl.CaptiveReq;
import wefi.cl.LocationReq;
import wefi.cl.LocationRes;
import wefi.cl.PublicInfoRes;
import wefi.cl.WispInfoReq;
import wefi.cl.WispInfoRes;

/**
 * One access point (BSSID) seen by the scans. What belongs to the network (SSID, type,
 * encryption, profile, captive and public details, quality) is kept in the AccessPointShared that
 * all BSSIDs of the network point to; what belongs to this BSSID (RSSI, age, connection state,
 * the marks of the connection round) is kept here.
 */
public class AccessPoint implements MutableAccessPointItf, AccessPointInternalItf
{
	/**
	 * Tag for this class's log lines.
	 */
	private static final String mModule = "AccessPoint";
	/** Scans in a row without this BSSID after which it counts as aged (not visible). */
	private static final int AGED_AFTER_SCANS = 2;
	/** Scans in a row without this BSSID after which it is dropped from memory. */
	private static final int REMOVED_AFTER_SCANS = 20;

	/**
	 * A new access point gets shared data of its own; SetSharedData replaces it with the network's
	 * shared object.
	 */
	public static AccessPoint Create(Bssid bssid)
	{
		AccessPoint self = new AccessPoint(bssid);
		self.mShared = AccessPointShared.Create();
		return self;
	}

	/**
	 * Null stays null.
	 */
	public static AccessPoint UpCast(AccessPointItf ap)
	{
		// Any other implementation of AccessPointItf makes the cast throw ClassCastException.
		return (AccessPoint) ap;
	}

	/**
	 * For example, msg "Connect" gives "Connect: " followed by the quoted SSID, the BSSID and the
	 * encryption mode, separated by commas; a null access point gives "Connect: <null>".
	 */
	public static String ApMsg(AccessPoint ap, String msg)
	{
		StringBuilder sb = new StringBuilder(msg);
		sb.append(": ");
		sb.append((ap == null) ? "<null>" : ap.ApString());
		return sb.toString();
	}

	public static void AppendLogHeader(StringBuilder sb)
	{
		// The column widths match the formats used in AppendLogLine.
		sb.append(" # SSID                             BSSID             enc  rssi  qw  grp cand age flags");
	}

	// ===================================================================== identity
	public Bssid GetBssid()
	{
		return mBssid;
	}

	public Ssid GetSsid()
	{
		return mShared.mSsid;
	}

	public TBeaconType GetType()
	{
		return mShared.mType;
	}

	public TEncMode GetEncMode()
	{
		return mShared.mEncMode;
	}

	public TProfileStatus GetProfileStatus()
	{
		return mShared.mProfileStatus;
	}

	public void SetProfileStatus(TProfileStatus profileStatus)
	{
		mShared.mProfileStatus = profileStatus;
	}

	public boolean HasProfile()
	{
		TProfileStatus p = mShared.mProfileStatus;
		// Only these three profile statuses count as having a profile; any other status counts as
		// none.
		return (p == TProfileStatus.PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT)
				|| (p == TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI)
				|| (p == TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI);
	}

	public boolean IsAdHoc()
	{
		return mShared.mType == TBeaconType.WF_BEACON_AD_HOC;
	}

	public boolean IsEncrypted()
	{
		return mShared.mEncMode != TEncMode.ENC_NONE;
	}

	public TConnType GetConnType()
	{
		// Every access point of this class reports a Wi-Fi connection type.
		return TConnType.CNT_WIFI;
	}

	public AccessPointShared GetSharedData()
	{
		return mShared;
	}

	public void SetSharedData(AccessPointShared shared)
	{
		mShared = shared;
	}

	/** Another BSSID of the same network was seen too. */
	public void SetIsMultipleSsid()
	{
		// The flag is passed to the public data when the category is set.
		mIsMultipleSsid = true;
	}

	// ===================================================================== RSSI and age
	public int GetRssi_dBm()
	{
		return mRssi_dBm;
	}

	/**
	 * The same RSSI again counts a repeat; another value resets the count and the change time.
	 */
	public void SetRssi_dBm(int rssi_dBm, long timestamp)
	{
		// For example, readings of -60, -60 and -60 give repeat counts of 0, 1 and 2, and then -61
		// sets the count back to 0 and the change time to timestamp. The first reading always
		// resets, because mHasRssi is still false, even if it equals the starting value of 0.
		if (mHasRssi && rssi_dBm == mRssi_dBm)
		{
			mSameRssiRepeats++;
		}
		else
		{
			mSameRssiRepeats = 0;
			mLastRssiChangeTime = timestamp;
		}
		mHasRssi = true;
		mRssi_dBm = rssi_dBm;
	}

	public int GetSameRssiRepeats()
	{
		return mSameRssiRepeats;
	}

	public long GetLastRssiChangeTime()
	{
		return mLastRssiChangeTime;
	}

	/** Starts the repeat count anew, as if the RSSI changed at timestamp. */
	public void ResetScanParams(long timestamp)
	{
		mSameRssiRepeats = 0;
		mLastRssiChangeTime = timestamp;
	}

	public int GetAge()
	{
		return mAge;
	}

	public void IncreaseAge()
	{
		// The cap keeps the age from wrapping to a negative number, which would make a long-gone
		// BSSID look freshly seen.
		if (mAge < Integer.MAX_VALUE)
			mAge++;
	}

	public void ResetAge()
	{
		mAge = 0;
		// The flag records that this scan saw the BSSID; SetAgeResetInCurrentScan clears it for
		// the next scan.
		mAgeResetInCurrentScan = true;
	}

	public void SetAgeResetInCurrentScan(boolean value)
	{
		mAgeResetInCurrentScan = value;
	}

	public boolean IsAged()
	{
		// For example, age 2 is still not aged, while age 3 is.
		return mAge > AGED_AFTER_SCANS;
	}

	/** A connected spot is kept however old it is. */
	public boolean ShouldRemoveFromMemory()
	{
		// For example, age 21 or more on a BSSID that is not connected.
		return (mAge > REMOVED_AFTER_SCANS) && !mIsConnected;
	}

	public void SetSeenOnLastScan(boolean value)
	{
		mSeenOnLastScan = value;
	}

	public boolean IsShadowed()
	{
		return mShadowed;
	}

	public boolean SetShadowed(boolean value)
	{
		// Returns whether the value changed, so the caller can tell when visibility changed.
		boolean changed = (mShadowed != value);
		mShadowed = value;
		return changed;
	}

	/** Not aged, not shadowed by another BSSID of the network, and not ad-hoc. */
	public boolean IsVisible()
	{
		// All three conditions must hold, so an ad-hoc BSSID is never visible.
		return !IsAged() && !IsShadowed() && !IsAdHoc();
	}

	// ===================================================================== connection state
	public boolean IsConnected()
	{
		return mIsConnected;
	}

	public void SetIsConnected(boolean value)
	{
		mIsConnected = value;
	}

	public void SetIsAsscociating(boolean value)
	{
		mIsAssociating = value;
	}

	public void SetDisconnectionTime(long localTime)
	{
		// Kept in the shared data, so it is the disconnection time of the whole network.
		mShared.mDisconnectedTime = localTime;
	}

	public boolean DisconnectedDueToReselection()
	{
		return mDisconnectedDueToReselection;
	}

	public void SetDisconnectedDueToReselection(boolean value)
	{
		mDisconnectedDueToReselection = value;
	}

	public boolean DegradedService()
	{
		return mDegradedService;
	}

	public void SetDegradedService(boolean value)
	{
		mDegradedService = value;
	}

	// ===================================================================== the connection round
	public boolean IsConnectionCandidate()
	{
		return mIsConnectionCandidate;
	}

	public void SetIsConnectionCandidate(boolean value)
	{
		mIsConnectionCandidate = value;
	}

	public TPreferenceGroup GetPreferenceGroup()
	{
		return mPreferenceGroup;
	}

	/** Setting the group marks it calculated. */
	public void SetPreferenceGroup(TPreferenceGroup group)
	{
		mPreferenceGroup = group;
		// SetGroupCalculated(false) clears the mark without changing the group.
		mGroupCalculated = true;
	}

	public boolean GroupCalculated()
	{
		return mGroupCalculated;
	}

	public void SetGroupCalculated(boolean value)
	{
		mGroupCalculated = value;
	}

	/** A candidate of the home or approved group: tried first in a round. */
	public boolean IsLevelOneSpot()
	{
		// Both the candidate mark and the group are needed, so a home-group spot that is not a
		// candidate is not level one.
		return mIsConnectionCandidate
				&& (mPreferenceGroup == TPreferenceGroup.PRG_HOME || mPreferenceGroup == TPreferenceGroup.PRG_APPROVED);
	}

	/** A candidate that is not approved: tried, one per round, after level one and cellular. */
	public boolean IsLevelTwoSpot()
	{
		return mIsConnectionCandidate
				&& (mPreferenceGroup == TPreferenceGroup.PRG_UNLIKELY || mPreferenceGroup == TPreferenceGroup.PRG_OTHERS);
	}

	public boolean AlreadyTried()
	{
		return mAlreadyTried;
	}

	public void SetAlreadyTried(boolean value)
	{
		mAlreadyTried = value;
	}

	public boolean LastAttemptFailed()
	{
		return mLastAttemptFailed;
	}

	/**
	 * A failed attempt also takes away the spot's status as an alternative to the connection,
	 * until its RSSI improves.
	 */
	public void SetLastAttemptFailed(boolean value)
	{
		// Clearing the failure mark leaves the lost status as it was.
		mLastAttemptFailed = value;
		if (value)
			SetLostAlternativeConnectionStatus(true);
	}

	public boolean LostAlternativeConnectionStatus()
	{
		return mLostAlternativeConnectionStatus;
	}

	public void SetLostAlternativeConnectionStatus(boolean value)
	{
		mLostAlternativeConnectionStatus = value;
		// The RSSI at the time of the call is recorded whatever the value. For example, with
		// status lost at -70, the check below stays true while the RSSI is -70 or lower and
		// becomes false at -69.
		mRssiWhenAlternativeLost = mRssi_dBm;
	}

	public boolean LostAlternativeConnectionStatusAndRssiDidNotImprove()
	{
		return mLostAlternativeConnectionStatus && (mRssi_dBm <= mRssiWhenAlternativeLost);
	}

	public boolean SetConnectionOrder(int order)
	{
		// The order is stored in the shared data, which GetNaturalPositionInList reads back, so it
		// is one order per network.
		boolean changed = (mShared.mConnectionOrder != order);
		mShared.mConnectionOrder = order;
		return changed;
	}

	public int GetPriorityIndex()
	{
		return mPriorityIndex;
	}

	public void SetPriorityIndex(int index)
	{
		mPriorityIndex = index;
	}

	public int GetPriorityGrade()
	{
		// The priority grade is the same number as the Wi-Fi quality score.
		return GetWiFiQuality();
	}

	public int GetNumReselectRecommendations()
	{
		return mNumReselectRecommendations;
	}

	public void SetNumReselectRecommendations(int value)
	{
		mNumReselectRecommendations = value;
	}

	public int GetNaturalPositionInList()
	{
		return mShared.mConnectionOrder;
	}

	// ===================================================================== failures
	public void SetAssociateFailure()
	{
		// Association and DHCP failures count the same, and each records the RSSI at the time of
		// the failure in the shared counters.
		mShared.IncreaseConnectionFailures(mRssi_dBm);
		mShared.mBehaviorMgrData.IncreaseAssociateAndDhcpFailures();
	}

	public void SetDhcpFailure()
	{
		mShared.IncreaseConnectionFailures(mRssi_dBm);
		mShared.mBehaviorMgrData.IncreaseAssociateAndDhcpFailures();
	}

	public WfApBehaviorMgrData GetBehaviorMgrData()
	{
		return mShared.mBehaviorMgrData;
	}

	public void ResetBehaviorMgrConnectionFailureCounters()
	{
		mShared.mBehaviorMgrData.Reset();
	}

	// ===================================================================== quality
	public WfApQuality GetAccessPointQuality()
	{
		return mShared.GetQuality();
	}

	public void RecalculateQuality(WfCellItf cellData)
	{
		// The real-time score is computed from the current RSSI, the cell data, the affinity, the
		// public status and the OPN details.
		mShared.GetQuality().SetRealTimeValues(mRssi_dBm, cellData, GetAffinity(), IsPublic(), mShared.mOpn);
	}

	public int GetWiFiQuality()
	{
		return mShared.GetQuality().GetWiFiScore();
	}

	public int GetCellQuality()
	{
		return mShared.GetQuality().GetCellScore();
	}

	public void ResetHistoricQuality()
	{
		mShared.ResetQualityHistoricValues();
	}

	public void ResetRealTimeQuality()
	{
		mShared.ResetQualityRealTimeValues();
	}

	public void SetHistoricQualityToAtLeast(int quality, int blockageThreshold)
	{
		mShared.GetQuality().SetHistoricScoreToAtLeast(quality, blockageThreshold);
	}

	// ===================================================================== user's choices
	public TUserPreference GetUserPreference()
	{
		return mShared.mUserPref;
	}

	public void SetUserPreference(TUserPreference pref)
	{
		mShared.mUserPref = pref;
	}

	public TAffinity GetAffinity()
	{
		return mShared.mAffinity;
	}

	public void SetAffinity(TAffinity affinity)
	{
		mShared.mAffinity = affinity;
	}

	public boolean IsHomeSpot()
	{
		// Either the user's home-spot choice or a home-or-friend affinity is enough.
		return (mShared.mUserPref == TUserPreference.UPRF_HOMESPOT) || (mShared.mAffinity == TAffinity.APA_HOME_OR_FRIEND);
	}

	public boolean IsInBlackList()
	{
		return mShared.mUserPref == TUserPreference.UPRF_BLACKLIST;
	}

	/** A spot the user keeps: a saved profile or a home spot. */
	public boolean IsFavorite()
	{
		return HasProfile() || IsHomeSpot();
	}

	public boolean IsInWhiteList()
	{
		return mInWhiteList;
	}

	public void SetInWhiteList(boolean value)
	{
		mInWhiteList = value;
	}

	public boolean IsPremium()
	{
		return mPremium;
	}

	public boolean SetPremium(boolean value)
	{
		// Returns whether the value changed.
		boolean changed = (mPremium != value);
		mPremium = value;
		return changed;
	}

	public boolean SetPremiumCredsKnown(boolean value)
	{
		boolean changed = (mPremiumCredsKnown != value);
		mPremiumCredsKnown = value;
		return changed;
	}

	public TSpotHandling GetPremiumDisclaimerStatus()
	{
		return mPremiumDisclaimer;
	}

	public void SetPremiumDisclaimerResponse(boolean isAccepted)
	{
		// Both disclaimers start at CHN_ASK, and any answer replaces that with connect or deny.
		mPremiumDisclaimer = isAccepted ? TSpotHandling.CHN_CONNECT : TSpotHandling.CHN_DENY;
	}

	public TSpotHandling GetNonPublicDisclaimerStatus()
	{
		return mNonPublicDisclaimer;
	}

	public void SetNonPublicDisclaimerResponse(boolean isAccepted)
	{
		mNonPublicDisclaimer = isAccepted ? TSpotHandling.CHN_CONNECT : TSpotHandling.CHN_DENY;
	}

	public Wf3rdPartyInfoItf Get3rdPartyInfo()
	{
		return m3rdPartyInfo;
	}

	public void Set3rdPartyInfo(Wf3rdPartyInfoItf info)
	{
		m3rdPartyInfo = info;
	}

	// ===================================================================== SPOC
	public boolean IsSpoc()
	{
		return mSpocByServer;
	}

	public void MarkAsSpocByServer(boolean value)
	{
		mSpocByServer = value;
	}

	public void SetSpocClickedNow()
	{
		// The count is a byte capped at 127. The cache change is marked even when the cap stops
		// the count from growing.
		if (mShared.mNumSpocClicksEver < Byte.MAX_VALUE)
			mShared.mNumSpocClicksEver++;
		MarkLocalChange(TLocalCacheBitShift.LCI_SPOC_CLICKS, TLocalCacheEffect.ALC_AFFECTS);
	}

	public int GetNumSpocClicksEver()
	{
		return mShared.mNumSpocClicksEver;
	}

	public void SetNumSpocClicks(int numSpocClicks)
	{
		// Values above 127 are stored as 127; for example, 300 becomes 127.
		mShared.mNumSpocClicksEver = (byte) Math.min(numSpocClicks, Byte.MAX_VALUE);
	}

	// ===================================================================== public data and caches
	public WfPublicDataItf GetPublic()
	{
		return mShared.GetPublicData();
	}

	public TCategory GetCategory()
	{
		WfPublicData pub = mShared.GetPublicData();
		// Without public data the category is CTG_NONE, so the spot has no category.
		return (pub == null) ? TCategory.CTG_NONE : pub.GetCategory();
	}

	public boolean HasCategory()
	{
		return GetCategory() != TCategory.CTG_NONE;
	}

	/** A spot of the community: it has a public category, or the white list names it. */
	public boolean IsPublic()
	{
		return HasCategory() || mInWhiteList;
	}

	public boolean SetCategory(TCategory category, TLocalCacheEffect localCacheEffect)
	{
		// Public data is created on first use, so the set always has an object to work on.
		EnsurePublicData();
		boolean changed = mShared.GetPublicData().SetCategory(category, mIsMultipleSsid);
		if (changed)
			MarkLocalChange(TLocalCacheBitShift.LCI_CATEGORY, localCacheEffect);
		return changed;
	}

	public TUgmStatus GetUgmStatus()
	{
		WfPublicData pub = mShared.GetPublicData();
		return (pub == null) ? TUgmStatus.UGMS_UNKNOWN_YET : pub.GetUgmStatus();
	}

	public void AddCacheType(TCacheType type)
	{
		mShared.AddCacheType(type);
	}

	public boolean IsFromCache(TCacheType cacheType)
	{
		return mShared.IsFromCache(cacheType);
	}

	public String CacheStringForDebug()
	{
		// For example, "cache=none", or the matching TCacheType names joined by commas, in
		// declaration order.
		StringBuilder sb = new StringBuilder("cache=");
		TCacheType[] types = TCacheType.values();
		boolean any = false;
		for (int i = 0; i < types.length; i++)
		{
			if (IsFromCache(types[i]))
			{
				sb.append(any ? "," : "").append(types[i]);
				any = true;
			}
		}
		if (!any)
			sb.append("none");
		return sb.toString();
	}

	public int GetLocalCacheUpdateFlags()
	{
		// One bit per TLocalCacheBitShift, at that constant's ordinal.
		return mShared.mLocalCacheUpdateFlags;
	}

	public void OnLocalCacheUpdated()
	{
		mShared.mLocalCacheUpdateFlags = 0;
	}

	public WfOpnWifiItf GetOpnDetails()
	{
		return mShared.mOpn;
	}

	public void SetOpn(WfOpnWifiItf opn, TLocalCacheEffect localCacheEffect)
	{
		mShared.mOpn = opn;
	}

	public WfUnknownItf GetSharedOpaque()
	{
		// Returns the same shared object as GetPlatformSpecificData.
		return mShared.mPlatformSpecificOpaque;
	}

	public WfUnknownItf GetPlatformSpecificData()
	{
		return mShared.mPlatformSpecificOpaque;
	}

	public WfUnknownItf GetBssidSpecificOpaque()
	{
		return mBssidSpecificOpaque;
	}

	public void SetBssidSpecificOpaque(WfUnknownItf localOpaque)
	{
		mBssidSpecificOpaque = localOpaque;
	}

	// ===================================================================== server data
	public long GetCnr()
	{
		return mCnr;
	}

	public boolean SetCnr(long cnr)
	{
		// Returns whether the value changed.
		boolean changed = (mCnr != cnr);
		mCnr = cnr;
		return changed;
	}

	public boolean HasTopology()
	{
		return mHasTopology;
	}

	/**
	 * Takes what the server's topology answer says of this spot: its captive and WISPr details,
	 * its public data, address and location. Returns true when anything changed.
	 */
	public boolean HandleTopology(ApRes res) throws WfException
	{
		// The first topology answer always counts as a change, because mHasTopology was still
		// false.
		boolean changed = !mHasTopology;
		mHasTopology = true;
		ApCaptiveRes captive = res.getApCaptiveRes();
		// The AP-level captive answer is used when present; otherwise the general one is used.
		if (captive == null)
			captive = res.getCaptiveRes();
		if (captive != null)
			changed |= HandleCaptiveRes(captive);
		WispInfoRes wispr = res.getWispInfoRes();
		// The WISPr id is taken only when captive data exists. The captive answer is handled
		// first, so an answer that makes the spot captive also stores its WISPr id in the same
		// call.
		if (wispr != null && mShared.GetCaptiveData() != null)
		{
			String before = mShared.GetCaptiveData().GetWisprNetworkId();
			mShared.GetCaptiveData().SetWisprNetworkId(wispr.getNetworkId());
			changed |= !before.equals(mShared.GetCaptiveData().GetWisprNetworkId());
		}
		// Mapping permission is read only while this BSSID is connected.
		changed |= HandlePublicInfoRes(res.getPublicInfo(), mIsConnected);
		changed |= HandleAddressRes(res.getAddressRes());
		changed |= HandleLocationRes(res.getLocationRes());
		return changed;
	}

	private boolean HandleCaptiveRes(ApCaptiveRes res) throws WfException
	{
		// A service type of 0 means not captive. Because SetIsCaptive(false) changes nothing, the
		// server cannot make a captive spot non-captive.
		boolean isCaptive = (res.getServiceType() != 0);
		boolean changed = SetIsCaptive(isCaptive, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
		AccessPointCaptive captive = mShared.GetCaptiveData();
		if (captive != null)
		{
			TCaptiveLoginType login = TCaptiveLoginType.FromIntToEnum(res.getLoginType());
			TCaptivePayType pay = TCaptivePayType.FromIntToEnum(res.getPayType());
			TCaptiveProtocolType protocol = TCaptiveProtocolType.FromIntToEnum(res.getProtocolType());
			// The change is measured before the three setters overwrite the old values.
			changed |= (captive.GetLoginType() != login) || (captive.GetPayType() != pay) || (captive.GetProtocolType() != protocol);
			captive.SetLoginType(login);
			captive.SetPayType(pay);
			captive.SetProtocolType(protocol);
		}
		return changed;
	}

	/** A null answer changes nothing. */
	public boolean HandlePublicInfoRes(PublicInfoRes res, boolean connected)
	{
		if (res == null)
			return false;
		EnsurePublicData();
		WfPublicData pub = mShared.GetPublicData();
		boolean changed = pub.SetCategoryInt(res.getCategory(), mIsMultipleSsid);
		if (changed)
			MarkLocalChange(TLocalCacheBitShift.LCI_CATEGORY, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
		changed |= pub.SetName(res.getName());
		changed |= pub.SetDescription(res.getDescription());
		// Whether users may map the spot is only known while connected to it.
		if (connected)
			changed |= pub.SetUgmStatus(res.getAllowUgm() ? TUgmStatus.UGMS_ALLOWED : TUgmStatus.UGMS_NOT_ALLOWED);
		return changed;
	}

	/** A null answer changes nothing. */
	public boolean HandleAddressRes(AddressRes res)
	{
		if (res == null)
			return false;
		WfAddress before = mShared.GetAddressData();
		WfAddress after = WfAddress.Create(res.getCountry(), res.getState(), res.getCity(), res.getAddress());
		mShared.SetAddressData(after);
		// The new address always replaces the old one; the result is true when there was no old
		// address or any field differs, with two nulls counting as the same.
		return (before == null) || !Same(before.GetCountry(), after.GetCountry()) || !Same(before.GetState(), after.GetState())
				|| !Same(before.GetCity(), after.GetCity()) || !Same(before.GetStreet(), after.GetStreet());
	}

	/** A null answer, or one with an unknown map type, changes nothing. */
	public boolean HandleLocationRes(LocationRes res)
	{
		if (res == null)
			return false;
		TMapType mapType;
		try
		{
			// The map type is converted before anything is stored, so an answer with an unknown
			// map type leaves the old location in place.
			mapType = TMapType.FromIntToEnum(res.getMapType());
		}
		catch (WfException e)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(mModule, ApMsg(this, "Ignoring location with map type " + res.getMapType()));
			return false;
		}
		WfLocation before = mShared.GetLocationFromServer();
		mShared.SetLocationFromServer(WfLocation.Create(res.getLat(), res.getLongt(), mapType, res.getMapperCnu()));
		// Only latitude and longitude decide the change, so a new map type or mapper alone
		// replaces the location but returns false.
		return (before == null) || (before.GetLatitude() != res.getLat()) || (before.GetLongitude() != res.getLongt());
	}

	/**
	 * The client's own mapping is kept apart from the server's and is reported to the server.
	 */
	public void SetMapping(TMappingOrigin origin, double latitude, double longitude, TMapType mapType, long mapperCnu)
	{
		WfLocation location = WfLocation.Create(latitude, longitude, mapType, mapperCnu);
		// Any origin other than the client's own mapping is stored as the server's location.
		if (origin == TMappingOrigin.MPO_MAPPED_BY_CLIENT)
			mShared.SetLocallySetLocation(location);
		else
			mShared.SetLocationFromServer(location);
	}

	/** The client's own mapping if any, else the server's. */
	public WfLocationItf GetLocation()
	{
		WfLocation local = mShared.GetLocallySetLocation();
		return (local != null) ? local : mShared.GetLocationFromServer();
	}

	public WfAddressItf GetAddress()
	{
		return mShared.GetAddressData();
	}

	// ===================================================================== internet and captive
	public TServiceDetectorResult GetLastServiceDetectorResult()
	{
		return mShared.mLastServiceDetectorResult;
	}

	/**
	 * Records a result of the internet check made here. Internet verifies the spot; a captive
	 * result marks it captive, as measured here. Every result but internet counts an internet
	 * failure for the behaviour reports.
	 */
	public boolean SetInternetTestResult(TServiceDetectorResult result, boolean isCaptive, boolean automaticMode)
	{
		// For example, an internet result sets verified to true. A no-internet result that is not
		// captive counts a failure and sets verified to false. Any other result that is not
		// captive counts a failure and leaves verified as it was. A captive result also marks the
		// spot captive, as measured here.
		boolean changed = (mShared.mLastServiceDetectorResult != result);
		mShared.mLastServiceDetectorResult = result;
		mAccessMeasuredLocally = true;
		boolean hasInternet = (result == TServiceDetectorResult.WF_SERVICE_INTERNET);
		if (hasInternet)
			changed |= SetInternetVerified(true, TLocalCacheEffect.ALC_AFFECTS);
		else
			mShared.mBehaviorMgrData.IncreaseInternetTestFailures();
		if (isCaptive)
		{
			changed |= SetIsCaptive(true, TLocalCacheEffect.ALC_AFFECTS);
			// SetIsCaptive(true) has just made sure the captive data exists, so it is not null
			// here.
			mShared.GetCaptiveData().SetLocallyMeasuredAsCaptive();
		}
		else if (result == TServiceDetectorResult.WF_SERVICE_NO_INTERNET)
		{
			changed |= SetInternetVerified(false, TLocalCacheEffect.ALC_AFFECTS);
		}
		return changed;
	}

	public void ResetInternetTestResult()
	{
		mShared.mLastServiceDetectorResult = TServiceDetectorResult.WF_SERVICE_NOT_TESTED;
	}

	public boolean IsInternetVerified()
	{
		return mInternetVerified;
	}

	public boolean SetInternetVerified(boolean value, TLocalCacheEffect localCacheEffect)
	{
		boolean changed = (mInternetVerified != value);
		mInternetVerified = value;
		if (changed)
			MarkLocalChange(TLocalCacheBitShift.LCI_INTERNET_VERIFIED, localCacheEffect);
		return changed;
	}

	public TInternetStatus InternetStatus()
	{
		// A verified spot stays verified even after a later no-internet result, as long as that
		// result came with the captive flag set, since only the non-captive path clears it.
		if (mInternetVerified)
			return TInternetStatus.WF_INTERNET_VERIFIED;
		if (mShared.mLastServiceDetectorResult == TServiceDetectorResult.WF_SERVICE_NO_INTERNET)
			return TInternetStatus.WF_NO_INTERNET;
		return TInternetStatus.WF_INTERNET_UNKNOWN;
	}

	public boolean IsCaptive()
	{
		return mShared.IsCaptive();
	}

	/**
	 * Captive data is made when the spot becomes captive. As in AccessPointShared, a captive spot
	 * is not made non-captive again, so false changes nothing.
	 */
	public boolean SetIsCaptive(boolean isCaptive, TLocalCacheEffect localCacheEffect)
	{
		// Only a change from non-captive to captive counts, and only that change marks the cache.
		boolean changed = isCaptive && !mShared.IsCaptive();
		if (changed)
		{
			mShared.SetIsCaptive(true);
			MarkLocalChange(TLocalCacheBitShift.LCI_IS_CAPTIVE, localCacheEffect);
		}
		return changed;
	}

	/** Captive, yet internet was verified through it. */
	public boolean IsOpenCaptive()
	{
		// Captive and verified, so the sign-in group below leaves it out.
		return IsCaptive() && (InternetStatus() == TInternetStatus.WF_INTERNET_VERIFIED);
	}

	public TCaptiveLoginType GetLoginType()
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		return (captive == null) ? TCaptiveLoginType.CLT_UNKNOWN : captive.GetLoginType();
	}

	public boolean IsLoginTypeAcceptTerms()
	{
		return GetLoginType() == TCaptiveLoginType.CLT_ACCEPT_TERMS;
	}

	/** Only a captive spot has a login type. */
	public boolean SetLoginType(TCaptiveLoginType loginType, TLocalCacheEffect localCacheEffect)
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		if (captive == null || captive.GetLoginType() == loginType)
			return false;
		captive.SetLoginType(loginType);
		MarkLocalChange(TLocalCacheBitShift.LCI_CAPTIVE_LOGIN_TYPE, localCacheEffect);
		return true;
	}

	public void SetMeasuredCaptiveDetails(TCaptiveLoginType loginType, String redirectLinkDomain, String redirectLinkParam)
	{
		// The spot is made captive first so that the captive data exists. The login type is
		// compared before the details overwrite it.
		SetIsCaptive(true, TLocalCacheEffect.ALC_AFFECTS);
		AccessPointCaptive captive = mShared.GetCaptiveData();
		if (captive.GetLoginType() != loginType)
			MarkLocalChange(TLocalCacheBitShift.LCI_CAPTIVE_LOGIN_TYPE, TLocalCacheEffect.ALC_AFFECTS);
		captive.SetLocallyMeasuredCaptiveDetails(loginType, redirectLinkDomain, redirectLinkParam);
	}

	public TCaptivePayType GetPayType()
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		return (captive == null) ? TCaptivePayType.PYT_UNKNOWN : captive.GetPayType();
	}

	public boolean IsPaid()
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		return (captive != null) && captive.IsPaid();
	}

	/** Only a captive spot has a pay type. */
	public boolean SetPayType(TCaptivePayType payType, TLocalCacheEffect localCacheEffect)
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		if (captive == null || captive.GetPayType() == payType)
			return false;
		captive.SetPayType(payType);
		MarkLocalChange(TLocalCacheBitShift.LCI_PAY_TYPE, localCacheEffect);
		return true;
	}

	public boolean IsWispr()
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		return (captive != null) && (captive.GetProtocolType() == TCaptiveProtocolType.CPT_WISPR);
	}

	/** Only a captive spot can be WISPr. */
	public boolean SetWispr(boolean isWispr, TLocalCacheEffect localCacheEffect)
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		if (captive == null || IsWispr() == isWispr)
			return false;
		// False stores an unknown protocol, which makes IsWispr false.
		captive.SetProtocolType(isWispr ? TCaptiveProtocolType.CPT_WISPR : TCaptiveProtocolType.CPT_UNKNOWN);
		MarkLocalChange(TLocalCacheBitShift.LCI_IS_WISPR, localCacheEffect);
		return true;
	}

	public AccessPointWisprItf GetWisprDetails()
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		return (captive == null) ? null : captive.GetWispr();
	}

	public void SetWisprLocalResults(String networkId, String locName, String loginUrl, String abortLoginUrl,
			TWisprProxyValues proxy, String logOffUrl)
	{
		// WISPr is checked before and after, so the cache is marked only when this call made the
		// spot WISPr.
		boolean wasWispr = IsWispr();
		mShared.SetWisprLocalResults(networkId, locName, loginUrl, abortLoginUrl, proxy, logOffUrl);
		if (!wasWispr && IsWispr())
			MarkLocalChange(TLocalCacheBitShift.LCI_IS_WISPR, TLocalCacheEffect.ALC_AFFECTS);
	}

	/** The sign-in group holds captive spots that need a login; approved groups are approved. */
	public TGuiGroup GetGuiGroup()
	{
		// The approved check comes first, so an approved candidate that is captive shows as
		// approved, not as sign-in.
		if (mIsConnectionCandidate
				&& (mPreferenceGroup == TPreferenceGroup.PRG_HOME || mPreferenceGroup == TPreferenceGroup.PRG_APPROVED))
			return TGuiGroup.GGP_APPROVED;
		if (IsCaptive() && !IsOpenCaptive())
			return TGuiGroup.GGP_SIGN_IN;
		return TGuiGroup.GGP_OTHERS;
	}

	// ===================================================================== AccessPointInternalItf
	public boolean HasFreshConnectivityReport()
	{
		// True once any internet test result has been recorded on this object.
		return mAccessMeasuredLocally;
	}

	public boolean IsAccessMeasuredLocally()
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		// A spot measured as captive here also counts, even on a BSSID that has run no test of its
		// own.
		return mAccessMeasuredLocally || ((captive != null) && captive.IsLocallyMeasuredAsCaptive());
	}

	public CaptiveReq GetCaptiveReq()
	{
		AccessPointCaptive captive = mShared.GetCaptiveData();
		return (captive == null) ? null : captive.GetReportToServer();
	}

	public WispInfoReq GetWispInfoReq()
	{
		return mShared.GetWisprInfoRequest();
	}

	public LocationReq GetLocationReq()
	{
		WfLocation local = mShared.GetLocallySetLocation();
		// Only a location mapped by the client produces a report; the server's own location never
		// does.
		return (local == null) ? null : local.GetServerReport();
	}

	// ===================================================================== copies and logs
	/**
	 * A deep copy, shared data included, for use outside the access point manager's lock.
	 */
	public AccessPoint Duplicate()
	{
		// The shared data is duplicated, but the third-party info and the BSSID opaque are the
		// same objects as in the original.
		AccessPoint dup = new AccessPoint(mBssid);
		dup.mShared = mShared.Duplicate();
		dup.mRssi_dBm = mRssi_dBm;
		dup.mHasRssi = mHasRssi;
		dup.mSameRssiRepeats = mSameRssiRepeats;
		dup.mLastRssiChangeTime = mLastRssiChangeTime;
		dup.mAge = mAge;
		dup.mAgeResetInCurrentScan = mAgeResetInCurrentScan;
		dup.mSeenOnLastScan = mSeenOnLastScan;
		dup.mShadowed = mShadowed;
		dup.mIsConnected = mIsConnected;
		dup.mIsAssociating = mIsAssociating;
		dup.mIsConnectionCandidate = mIsConnectionCandidate;
		dup.mPreferenceGroup = mPreferenceGroup;
		dup.mGroupCalculated = mGroupCalculated;
		dup.mAlreadyTried = mAlreadyTried;
		dup.mLastAttemptFailed = mLastAttemptFailed;
		dup.mLostAlternativeConnectionStatus = mLostAlternativeConnectionStatus;
		dup.mRssiWhenAlternativeLost = mRssiWhenAlternativeLost;
		dup.mDegradedService = mDegradedService;
		dup.mDisconnectedDueToReselection = mDisconnectedDueToReselection;
		dup.mIsMultipleSsid = mIsMultipleSsid;
		dup.mInWhiteList = mInWhiteList;
		dup.mPremium = mPremium;
		dup.mPremiumCredsKnown = mPremiumCredsKnown;
		dup.mPremiumDisclaimer = mPremiumDisclaimer;
		dup.mNonPublicDisclaimer = mNonPublicDisclaimer;
		dup.mSpocByServer = mSpocByServer;
		dup.mCnr = mCnr;
		dup.mHasTopology = mHasTopology;
		dup.mInternetVerified = mInternetVerified;
		dup.mAccessMeasuredLocally = mAccessMeasuredLocally;
		dup.mPriorityIndex = mPriorityIndex;
		dup.mNumReselectRecommendations = mNumReselectRecommendations;
		dup.m3rdPartyInfo = m3rdPartyInfo;
		dup.mBssidSpecificOpaque = mBssidSpecificOpaque;
		return dup;
	}

	public AccessPointItf CloneAccessPoint()
	{
		// Both clone methods return a Duplicate.
		return Duplicate();
	}

	public BeaconItf CloneBeacon()
	{
		return Duplicate();
	}

	public String ApString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append('"').append(GetSsid()).append("\",").append(mBssid).append(',').append(GetEncMode());
		return sb.toString();
	}

	public String ApLogString(String msg)
	{
		return ApMsg(this, msg);
	}

	/**
	 * Appends line number line of the spot's log to sb and returns the number of its next line,
	 * or -1 when the spot is done. The spot has one line, number 0.
	 */
	public int AppendLogLine(int index, int line, StringBuilder sb)
	{
		if (line != 0)
			return -1;
		sb.append(String.format("%2d ", index));
		sb.append(String.format("%-32s ", GetSsid())).append(mBssid).append(' ');
		// The padded widths keep each row under the columns of AppendLogHeader.
		sb.append(String.format("%-4s %4d %4d ", ShortEnc(), mRssi_dBm, GetWiFiQuality()));
		sb.append(String.format("%-4s %-4s %3d ", ShortGroup(), mIsConnectionCandidate ? "yes" : "no", mAge));
		sb.append(mIsConnected ? "C" : "").append(mShadowed ? "S" : "").append(IsCaptive() ? "P" : "")
				.append(HasProfile() ? "F" : "").append(mAlreadyTried ? "T" : "").append(mLastAttemptFailed ? "X" : "");
		return -1;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(ApString());
		sb.append(",rssi=").append(mRssi_dBm);
		sb.append(",qw=").append(GetWiFiQuality());
		sb.append(",grp=").append(mPreferenceGroup);
		sb.append(",cand=").append(mIsConnectionCandidate);
		sb.append(",age=").append(mAge);
		sb.append(",pfl=").append(GetProfileStatus());
		sb.append(",cnr=").append(mCnr);
		return sb.toString();
	}

	// ===================================================================== private
	private AccessPoint(Bssid bssid)
	{
		mBssid = bssid;
	}

	private void EnsurePublicData()
	{
		if (mShared.GetPublicData() == null)
			mShared.SetPublicData(WfPublicData.Create());
	}

	private void MarkLocalChange(TLocalCacheBitShift bit, TLocalCacheEffect effect)
	{
		// For example, a constant with ordinal 3 sets the bit with value 8. The flags live in the
		// shared data, so they mark the whole network.
		if (effect == TLocalCacheEffect.ALC_AFFECTS)
			mShared.mLocalCacheUpdateFlags |= (1 << bit.ordinal());
	}

	private static boolean Same(String a, String b)
	{
		// Two nulls count as the same, and a null never matches a string.
		return (a == null) ? (b == null) : a.equals(b);
	}

	private String ShortEnc()
	{
		// Any encryption mode not listed shows as "?".
		switch (GetEncMode())
		{
		case ENC_NONE: return "open";
		case ENC_WEP: return "wep";
		case ENC_WPA: return "wpa";
		case ENC_WPA2: return "wpa2";
		case ENC_WPA2_ENTERPRISE: return "ent";
		default: return "?";
		}
	}

	private String ShortGroup()
	{
		// PRG_UNSET and any group not listed show as "-".
		switch (mPreferenceGroup)
		{
		case PRG_HOME: return "home";
		case PRG_APPROVED: return "appr";
		case PRG_UNLIKELY: return "unlk";
		case PRG_OTHERS: return "othr";
		case PRG_INVISIBLE: return "invs";
		default: return "-";
		}
	}

	private final Bssid mBssid;
	private AccessPointShared mShared;
	private int mRssi_dBm;
	/**
	 * False until the first reading, so SetRssi_dBm can tell a first reading from a repeat.
	 */
	private boolean mHasRssi;
	private int mSameRssiRepeats;
	private long mLastRssiChangeTime;
	private int mAge;
	private boolean mAgeResetInCurrentScan;
	private boolean mSeenOnLastScan;
	private boolean mShadowed;
	private boolean mIsConnected;
	private boolean mIsAssociating;
	private boolean mIsConnectionCandidate;
	/**
	 * PRG_UNSET until the connection round sets a group.
	 */
	private TPreferenceGroup mPreferenceGroup = TPreferenceGroup.PRG_UNSET;
	private boolean mGroupCalculated;
	private boolean mAlreadyTried;
	private boolean mLastAttemptFailed;
	private boolean mLostAlternativeConnectionStatus;
	/**
	 * The RSSI when the alternative status was last set, against which later readings are checked
	 * for improvement.
	 */
	private int mRssiWhenAlternativeLost;
	private boolean mDegradedService;
	private boolean mDisconnectedDueToReselection;
	private boolean mIsMultipleSsid;
	private boolean mInWhiteList;
	private boolean mPremium;
	private boolean mPremiumCredsKnown;
	private TSpotHandling mPremiumDisclaimer = TSpotHandling.CHN_ASK;
	private TSpotHandling mNonPublicDisclaimer = TSpotHandling.CHN_ASK;
	private boolean mSpocByServer;
	private long mCnr;
	private boolean mHasTopology;
	private boolean mInternetVerified;
	private boolean mAccessMeasuredLocally;
	/**
	 * -1 until a priority index is set.
	 */
	private int mPriorityIndex = -1;
	private int mNumReselectRecommendations;
	private Wf3rdPartyInfoItf m3rdPartyInfo;
	private WfUnknownItf mBssidSpecificOpaque;
}
