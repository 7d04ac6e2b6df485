/*
 * Fills the inherited connection fields with a compact snapshot of one Wi-Fi access point. The
 * SSID and BSSID become integer hashes through the shared string hasher, while affinity, category,
 * encryption mode, operator type and the captive flag are each stored as a byte code. Passing a
 * null access point only clears the connected flag and leaves every other field as it was. The two
 * static hash helpers return 0 when the access point has no SSID or BSSID. Otherwise they append
 * any string the hasher sees for the first time to the caller's list.
 */
package com.bratenor.uxt;

import com.bratenor.hessian.WfHesConvert;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TAffinityType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.types.uxt.TUxtConnType;
import com.bratenor.uxt.str.WfUxtStringHash;
import com.bratenor.uxt.str.WfUxtStringHasher;

import java.util.ArrayList;

public class WfUxtWifi extends WfUxtLayerTwo {

	private AccessPointItf mAccessPoint;

	public void SetAccessPoint(AccessPointItf ap,
			ArrayList<WfUxtStringHash> bssidList,
			ArrayList<WfUxtStringHash> ssidList) {

		mAccessPoint = ap;
		// Connection state follows the argument alone; the field block below runs only for a
		// non-null access point.
		mIsConnected = mAccessPoint != null;
		if (mIsConnected) {
			TAffinityType affinityType = WfHesConvert
					.TAffinity2TAffinityType(ap.GetAffinity());
			TCategory category = ap.GetCategory();
			TEncMode encMode = ap.GetEncMode();
			WfOpnWifiItf opn = ap.GetOpnDetails();
			boolean isCaptive = ap.IsCaptive();
			// Access points without operator details are recorded as OPN_NONE rather than left
			// unset.
			TOpnOperatorType opnType = TOpnOperatorType.OPN_NONE;
			if (opn != null)
				opnType = opn.GetOperatorType();

			// Narrowing casts keep only the low 8 bits, so a reading like -70 dBm fits unchanged.
			mLastRssi = (byte) ap.GetRssi_dBm();
			mNetId0 = (byte) TUxtConnType.UCT_WIFI.FromEnumToInt();
			mNetId1 = HashSsid(ap, ssidList);
			// Slot 2 has no Wi-Fi meaning here and is always written as 0.
			mNetId2 = 0;
			mNetId3 = HashBssid(ap, bssidList);
			mNetProp4 = (byte) affinityType.FromEnumToInt();
			mNetProp5 = (byte) category.FromEnumToInt();
			mNetProp6 = (byte) encMode.FromEnumToInt();
			mNetProp7 = (byte) opnType.FromEnumToInt();
			mNetProp8 = (byte) (isCaptive ? 1 : 0);
		}
	}

	public static int HashSsid(AccessPointItf ap,
			ArrayList<WfUxtStringHash> newHashList) {

		int ret;
		Ssid ssid = ap.GetSsid();
		if (ssid == null)
			ret = 0;
		else {
			WfUxtStringHasher hasher = WfUxtStringHasher.GetInstance();
			ret = hasher.HashSsid(ssid, newHashList);
		}
		return ret;
	}

	public static int HashBssid(AccessPointItf ap,
			ArrayList<WfUxtStringHash> newHashList) {

		int ret;
		Bssid bssid = ap.GetBssid();
		if (bssid == null)
			ret = 0;
		else {
			WfUxtStringHasher hasher = WfUxtStringHasher.GetInstance();
			ret = hasher.HashBssid(bssid, newHashList);
		}
		return ret;
	}

	/**
	 * The constructor is protected, so outside subclasses this factory is the way to obtain an
	 * instance.
	 */
	public static WfUxtWifi Create() {
		WfUxtWifi self = new WfUxtWifi();
		return self;
	}

	protected WfUxtWifi() {
	}
}
