/*
 * Static helpers that translate between the engine's interface types (access points, Wi-Fi places,
 * availability, OPN details, beacons) and the data objects handed to the app, plus small utilities
 * for MAC matching, GSM RSSI conversion, EAP configs, lock checks, settings snapshots and battery
 * state. The class keeps no mutable state of its own, only the logger and constants. Several
 * converters build on each other: fromWfWiFiAvailabilityItf delegates to cloneAccessPointItf,
 * which calls locationFromAccessPointItf and cloneWfOpnItf, and eapConfigForOPN delegates to
 * createEapConfig. No call order is required.
 */
package com.bratenor.engine.util;

import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfWiFiAvailabilityItf;
import com.bratenor.core.opn.WfOpnRealmCredsItf;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.find.WfVenueItf;
import com.bratenor.find.WfWifiPlaceItf;
import com.bratenor.infra.Global;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.Logger;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.NetworkOperatorRelationship;
import com.bratenor.sdk.common.NetworkUserRelationship;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFVenue;
import com.bratenor.sdk.common.WeANDSFWifiInfo;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBatteryStatus;
import com.bratenor.sdk.common.WeFiCaptivePayType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSignalStrength;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiAvailability;
import com.bratenor.sdk.common.WeFiWpaAuthType;
import com.bratenor.types.Beacon;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TGuiGroup;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.loc.WfAddressItf;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfLocationItf;
import com.bratenor.types.opn.WfOpnWifiItf;

import java.util.regex.Pattern;

/**
 * Holder of static conversion and utility methods; the private constructor keeps it from being
 * instantiated.
 */
public class General {
	private static final LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.UTILS);

	/**
	 * One hexadecimal character in either case, used as a building block of the MAC pattern.
	 */
	private static final String MAC_DIGIT = "[0-9a-fA-F]";
	/**
	 * Either a colon or a dot may separate byte pairs, and each separator is matched on its own,
	 * so a mixed form such as "aa:bb.cc:dd.ee:ff" also matches.
	 */
	private static final String MAC_DIVIDER = "[:.]";

	/**
	 * Compiled once when the class loads; it has no anchors, so Matcher.matches() checks a whole
	 * string while find() accepts a MAC embedded in longer text.
	 */
	public static final Pattern GENERAL_MAC_ADDRESS = Pattern
			.compile(generalMacAddressString());

	/**
	 * Six-byte placeholder that cloneAccessPointItf reports as the BSSID when the access point has
	 * none.
	 */
	public static final byte[] UNKNOWN_MAC = new byte[] { (byte) 1, (byte) 1,
			(byte) 1, (byte) 1, (byte) 1, (byte) 1 };

	/**
	 * Concatenates six two-digit hex groups with five dividers between them; the builder grows
	 * past its initial capacity as needed.
	 */
	private static String generalMacAddressString() {
		StringBuilder macAddress = new StringBuilder(17);
		macAddress.append(MAC_DIGIT).append(MAC_DIGIT).append(MAC_DIVIDER)
				.append(MAC_DIGIT).append(MAC_DIGIT).append(MAC_DIVIDER)
				.append(MAC_DIGIT).append(MAC_DIGIT).append(MAC_DIVIDER)
				.append(MAC_DIGIT).append(MAC_DIGIT).append(MAC_DIVIDER)
				.append(MAC_DIGIT).append(MAC_DIGIT).append(MAC_DIVIDER)
				.append(MAC_DIGIT).append(MAC_DIGIT);
		return macAddress.toString();
	}

	private General() {

	}

	/**
	 * Maps the 0..31 GSM RSSI scale linearly to dBm as -113 + 2 * n, for example 10 gives -93 and
	 * 31 gives -51; any value outside the range is logged and yields the fixed -70.
	 */
	public static int convertGsmRssiToDbm(int gsmRssi) {
		// 0: -113 dBm or less
		// 1: -111 dBm
		// 2...30: -109... -53 dBm
		// 31: -51 dBm or great
		//
		int retVal = -70; // something around the middle
		if (0 <= gsmRssi && gsmRssi <= 31) {
			retVal = -113 + 2 * gsmRssi;
		} else {
			LOG.e("gsm rssi(", gsmRssi, ") is out of the 0-31 bounds!");
		}
		return retVal;

	}

	/**
	 * Logs the message, the exception's toString and its full stack trace as a single error entry;
	 * ex must not be null because it is dereferenced directly.
	 */
	public static void ErrLogWithTrace(String msg, Exception ex) {
		LOG.e(msg, ", Msg: ", ex.toString(), ", Stack: ", Log.getStackTraceString(ex));
	}

	/**
	 * Returns a fixed marker text for null; otherwise a comma-separated summary of the type,
	 * states, extra info, reason, subtype, availability, failover and roaming flags, built only in
	 * the non-null branch.
	 */
	public static String networkInfoToString(NetworkInfo info) {
		String retVal = "NetworkInfo is null";
		StringBuilder infoStr = new StringBuilder();
		if (info == null) {
			infoStr.append(retVal);
		} else {
			infoStr.append("type: ").append(info.getTypeName()).append(",")
					.append("DetState:").append(info.getDetailedState())
					.append(",").append("Cnctd=").append(info.isConnected())
					.append(",").append("Cnctng=")
					.append(info.isConnectedOrConnecting()).append(",")
					.append("Stt=").append(info.getState()).append(",")
					.append("ExInf=").append(info.getExtraInfo()).append(",")
					.append("Rsn=").append(info.getReason()).append(",")
					.append("SbTp=").append(info.getSubtype()).append(",")
					.append("SbTpNm=").append(info.getSubtypeName())
					.append(",").append("Avlbl=").append(info.isAvailable())
					.append(",").append("FlOvr=").append(info.isFailover())
					.append(",").append("Rmng=").append(info.isRoaming());
			retVal = infoStr.toString();
		}
		return retVal;
	}

	/**
	 * Copies address fields and coordinates into a new venue, skipping whichever part is missing;
	 * any exception, including a null ap, is logged and the venue built so far is returned, so the
	 * result is never null.
	 */
	public static WeANDSFVenue locationFromAccessPointItf(AccessPointItf ap) {
		WeANDSFVenue retVal = new WeANDSFVenue();
		try {
			WfAddressItf adrs = ap.GetAddress();
			WfLocationItf location = ap.GetLocation();
			if (adrs != null) {
				retVal.setCountry(adrs.GetCountry());
				retVal.setState(adrs.GetState());
				retVal.setCity(adrs.GetCity());
				retVal.setStreet(adrs.GetStreet());
			}
			if (location != null) {
				retVal.setLatitude(location.GetLatitude());
				retVal.setLongitude(location.GetLongitude());
			}
		} catch (Exception e) {
			ErrLogWithTrace("Error in converting to WeFiAPLocation", e);
		}

		return retVal;
	}

	/**
	 * Converts a wi-fi availability object from the engine to one to be sent
	 * to the app
	 * 
	 * @param <b>wifiAvl</b> - the
	 *        {@link com.bratenor.core.WfWiFiAvailabilityItf WfWiFiAvailabilityItf}
	 *        to convert
	 * @returns <i>WeFiWiFiAvailability</i> - the converted WeFiWiFiAvailability
	 *          object
	 */
	public static WeFiWiFiAvailability fromWfWiFiAvailabilityItf(
			WfWiFiAvailabilityItf wifiAvl) {
		// wifiAvl must not be null; a null recommended access point simply leaves the converted
		// access point as null, because cloneAccessPointItf returns null for null input.
		WeFiWiFiAvailability retVal = new WeFiWiFiAvailability();
		// Availability
		WeFiWiFiAvailabilities avl = CrossConversion
				.fromTWiFiAvailability(wifiAvl.MostImportant());
		retVal.setMostImportant(avl);

		// Access point
		WeFiAPInfo ap = cloneAccessPointItf(wifiAvl.RecommendedAccessPoint());
		retVal.setRecAccessPnt(ap);

		return retVal;
	}

	/**
	 * Null in gives null out; otherwise the realm id, WPA auth type, terms, display name,
	 * auto-connect and WISPr auto-login flags are copied field by field.
	 */
	public static WeFiOpnInfo cloneWfOpnItf(WfOpnWifiItf opnItf) {
		WeFiOpnInfo opnInfo = null;
		if (opnItf == null) {
			// leave opnInfo null
		} else {
			opnInfo = new WeFiOpnInfo();
			opnInfo.setRealmId(opnItf.GetRealmId());
			opnInfo.setWpaAuthType(CrossConversion.fromTWpaAuthType(opnItf
					.GetWpaAuthType()));
			opnInfo.setIsAcceptTerms(opnItf.IsAcceptTermsRequired());
			opnInfo.setDisplayName(opnItf.GetDisplayName());
			opnInfo.setIsAutoConnect(opnItf.IsAutoConnect());
			opnInfo.setIsWisprAutoLogin(opnItf.IsWisprAutoLogin());
		}
		return opnInfo;
	}

	/**
	 * Null in gives null out; user name and password are copied only when the realm returns a
	 * credentials object, while the has-credentials flag comes from a separate call and may not
	 * agree with whether that object exists.
	 */
	public static WeFiOpnRealmInfo cloneWfOpnRealmItf(WfOpnRealmItf opnRealm) {
		WeFiOpnRealmInfo realmInfo = null;
		if (opnRealm == null) {
			// leave realmInfo null
		} else {
			realmInfo = new WeFiOpnRealmInfo();
			realmInfo.setRealmId(opnRealm.GetId());
			realmInfo.setRealmDisplayName(opnRealm.GetDisplayName());
			WfOpnRealmCredsItf realmCredentials = opnRealm.GetCredentials();
			if (realmCredentials != null) {
				realmInfo.setUserName(realmCredentials.Username());
				realmInfo.setPassword(realmCredentials.Password());
			}
			realmInfo.setHasCredentials(opnRealm.HasCredentials());
			// note equal: "have" is when "not wrong"
			realmInfo.setHasCorrectCredentials(!opnRealm.IsWrongCredentials());
		}
		return realmInfo;
	}

	/**
	 * Converts an access point object from the engine to one to be sent to
	 * the app
	 * 
	 * @param <b>ap</b> - the {@link com.bratenor.types.core.AccessPointItf
	 *        AccessPointItf} to convert (can be <code>null</code>)
	 * @returns <i>WeFiAPInfo</i> - the converted WeFiAPInfo object or
	 *          <code>null</code> if <b>ap</b> is <code>null</code>
	 */
	public static WeFiAPInfo cloneAccessPointItf(AccessPointItf ap) {
		// Returns null only for null input; every field is set inside one try block, so an
		// exception part-way is logged and the partly filled object is still returned, with all
		// later fields left at their defaults.
		WeFiAPInfo apResult = null;
		if (ap == null) {
			// leave apResult null
		} else {
			apResult = new WeFiAPInfo();

			try {

				// Accessibility is reported as true and shadowing as false for every converted
				// access point, regardless of the engine's state.
				apResult.setCanBeAccessed(true);
				apResult.setEncType(CrossConversion.fromTEncMode(ap
						.GetEncMode()));
				apResult.setProfileStatus(CrossConversion
						.fromTProfileStatus(ap.GetProfileStatus()));
				apResult.setIsInWhiteList(ap.IsInWhiteList());
				// The dBm value is narrowed to short; ordinary RSSI values such as -65 fit without
				// change.
				apResult.setRssi((short) ap.GetRssi_dBm());
				apResult.setShadowed(false);
				// Signal strength is derived from the same dBm reading, interpreted with the Wi-Fi
				// connection type.
				apResult.setSignalStrength(WeFiSignalStrength
						.convertDbmToSignalStrength(ap.GetRssi_dBm(),
								WeFiDataConnectionType.WIFI));
				apResult.setInternetStatus(CrossConversion
						.fromTInternetStatus(ap.InternetStatus()));
				apResult.setUserPreference(CrossConversion
						.fromTUserPreference(ap.GetUserPreference()));
				apResult.setWiFiQuality(ap.GetWiFiQuality());
				TGuiGroup guiGroup = ap.GetGuiGroup();

				apResult.setAffinity(CrossConversion.fromTAffinity(ap
						.GetAffinity()));
				apResult.setGuiGroup(CrossConversion.fromTGuiGroup(guiGroup));
				apResult.setIsConnected(ap.IsConnected());
				apResult.setIsOpenCaptive(ap.IsOpenCaptive());
				apResult.setWeFiApId(ap.GetCnr());
				apResult.setLostAlternativeConnectionStatus(ap
						.LostAlternativeConnectionStatus());

				apResult.setCategory(CrossConversion.fromTCategory(ap
						.GetCategory()));
				if (ap.GetPublic() != null) {
					apResult.setDescription(ap.GetPublic().GetDescription());
					apResult.setPlaceName(ap.GetPublic().GetName());
				}
				// distance is unknown here, mark it as invalid
				apResult.setDistance(-1.0);

				apResult.setIsCaptivePortal(ap.IsCaptive());
				apResult.setIsPremium(ap.IsPremium());
				apResult.setIsWispr(ap.IsWispr());
				apResult.setVenue(locationFromAccessPointItf(ap));

				apResult.setLoginType(CrossConversion.fromTCaptiveLoginType(ap
						.GetLoginType()));
				apResult.setPaid(ap.IsPaid());
				apResult.setUgmStatus(CrossConversion.fromTUgmStatus(ap
						.GetUgmStatus()));
				// The pay type is matched by enum constant name; a name with no counterpart in
				// WeFiCaptivePayType makes valueOf throw, which the catch below logs, leaving the
				// OPN info, BSSID, last internet result and SSID unset.
				apResult.setPayType(WeFiCaptivePayType.valueOf(ap.GetPayType()
						.toString()));
				if (ap.GetOpnDetails() != null)
					apResult.setOpnInfo(cloneWfOpnItf(ap.GetOpnDetails()));

				// Falls back to UNKNOWN_MAC when the access point has no BSSID, so the result's
				// BSSID is not left null on this path.
				byte[] mac = UNKNOWN_MAC;
				if (ap.GetBssid() != null) {
					mac = ap.GetBssid().Value();
				}
				apResult.setBSSID(mac);
				apResult.setLastInternetResult(CrossConversion
						.fromTServiceDetectorResult(ap
								.GetLastServiceDetectorResult()));

				// An access point without an SSID gets an empty name rather than null.
				String name = "";
				if (ap.GetSsid() != null) {
					name = ap.GetSsid().toString();
				}

				apResult.setSSID(name);

			} catch (Exception e) {
				General.ErrLogWithTrace(
						"Error in converting to WeFiAPInfo", e);
			}
		}

		return apResult;

	}

	/**
	 * Null in gives null out; there is no try block here, so exceptions from the source propagate
	 * to the caller.
	 */
	public static WeANDSFSearchResponse cloneWfWifiPlaceItf(
			WfWifiPlaceItf wifiPlace) {
		WeANDSFSearchResponse apResult = null;
		if (wifiPlace == null) {
			// leave apResult null
		} else {
			apResult = new WeANDSFSearchResponse();
			// Name + SSID
			apResult.setSSID(wifiPlace.GetSsid());
			apResult.setEncType(CrossConversion.fromTEncMode(wifiPlace
					.GetEncMode()));
			// Category
			apResult.setCategory(CrossConversion.fromTCategory(wifiPlace
					.GetCategory()));
			// Captive portal
			apResult.setIsCaptivePortal(wifiPlace.GetIsCaptive());

			WeANDSFVenue venue;
			WfVenueItf venueItf;
			WfCoordinates cords;
			// Venue
			venueItf = wifiPlace.GetVenue();
			// Distance and venue are set only when the place has a venue; without one both stay at
			// the response's defaults, and coordinates are copied only if present.
			if (venueItf != null) {
				venue = new WeANDSFVenue();
				venue.setCountry(venueItf.GetCountry());
				venue.setState(venueItf.GetState());
				venue.setCity(venueItf.GetCity());
				venue.setStreet(venueItf.GetStreet());
				venue.setZipCode(venueItf.GetZipCode());
				venue.setVenueName(venueItf.GetName());
				venue.setLocationType(CrossConversion.fromTLocationType(venueItf
						.GetLocationType()));

				cords = venueItf.GetCoordinates();
				if (cords != null) {
					venue.setLatitude(cords.GetLatitude());
					venue.setLongitude(cords.GetLongitude());
				}
				apResult.setDistance(venueItf.GetDistanceInMeters());
				apResult.setVenue(venue);
			}
			// Operator/owner relationship
			WfOpnWifiItf opnItf = wifiPlace.GetOpnDetails();
			// The operator relationship is filled only for places that carry OPN details.
			if (opnItf != null) {
				apResult.setOperatorRelationship(CrossConversion
						.fromTOpnOperatorType(opnItf.GetOperatorType()));
			}
		}
		return apResult;
	}

	/**
	 * Builds an infrastructure beacon with unknown profile status from app-side Wi-Fi info; the
	 * BSSID is set only when present, sized by its own array length, and the original info is
	 * attached as third-party data.
	 */
	public static BeaconItf createBeacon(WeANDSFWifiInfo wifiInfo) {
		final Beacon beacon = Beacon.Create();
		beacon.SetType(TBeaconType.WF_BEACON_INFRASTRUCTRE);
		beacon.SetSsid(Ssid.FromString(wifiInfo.getSSID()));
		if (wifiInfo.getBSSID() != null) {
			final Bssid bssid = new Bssid(wifiInfo.getBSSID(),
					wifiInfo.getBSSID().length);
			beacon.SetBssid(bssid);
		}
		beacon.SetRssi_dBm(wifiInfo.getRssi());
		beacon.SetProfileStatus(TProfileStatus.PFS_UNKNOWN);
		beacon.Set3rdPartyInfo(CrossConversion
				.createWeFi3rdPartyNetworkInfo(wifiInfo));

		return beacon;
	}

	/**
	 * The beacon's SSID and BSSID must be non-null because they are dereferenced for the
	 * constructor. Relationships and category start as UNKNOWN/NONE and are refined only when the
	 * beacon is also an AccessPointItf.
	 */
	public static WeANDSFWifiInfo createWeANDSFWifiInfo(BeaconItf beacon) {
		NetworkOperatorRelationship operatorRelationship = NetworkOperatorRelationship.UNKNOWN;
		NetworkUserRelationship userRelationship = NetworkUserRelationship.UNKNOWN;
		WeANDSFApCategories category = WeANDSFApCategories.NONE;

		WeANDSFWifiInfo ret = new WeANDSFWifiInfo(beacon.GetSsid().toString(),
				beacon.GetBssid().Value(), (short) beacon.GetRssi_dBm(),
				operatorRelationship, userRelationship);

		if (beacon instanceof AccessPointItf) {
			AccessPointItf ap = (AccessPointItf) beacon;

			TCategory cat = ap.GetCategory();
			category = CrossConversion.fromTCategory(cat);

			WfOpnWifiItf opn = ap.GetOpnDetails();
			// Without OPN details the operator relationship keeps its UNKNOWN default.
			if (opn != null)
				operatorRelationship = CrossConversion
						.fromTOpnOperatorType(opn.GetOperatorType());
			userRelationship = CrossConversion
					.fromTAffinitytoNetworkUserRelationship(ap.GetAffinity());
		}
        // Values resolved above are written again through setters because the constructor received
        // only the defaults.
        ret.setCategory(category);
		ret.setPriorityRank(beacon.GetPriorityIndex());
		ret.setUserRelationship(userRelationship);
		ret.setSubstantiallyBetterThan(beacon.GetNumReselectRecommendations());
		ret.setOperatorRelationship(operatorRelationship);
		return ret;
	}

	/**
	 * Produces a config only for PEAPv0 with MSCHAPv2 and only when realm info exists; every other
	 * case logs and returns null. The realm user name becomes the identity and the anonymous
	 * identity is empty.
	 */
	public static WeFiAPInfo.EapConfig eapConfigForOPN(WeFiOpnInfo opnInfo, WeFiOpnRealmInfo opnRealmInfo) {
		WeFiAPInfo.EapConfig config = null;
		if (opnInfo == null) {
			LOG.e("Can't create EAP config (null WeFiOpnInfo)");
		} else {
			WeFiWpaAuthType wpaType = opnInfo.getWpaAuthType();
			if (!WeFiWpaAuthType.WPA_AUTH_PEAPv0_EAP_MSCHAPv2.equals(wpaType)) {
				LOG.e("Can't create EAP config for WeFiWpaAuthType: ", wpaType);
			} else {
				if (opnRealmInfo == null) {
					LOG.e("No realm info, id: ", opnInfo.getRealmId());
				} else {
					config = createEapConfig("PEAP", "MSCHAPV2", opnRealmInfo.getUserName(), "");
				}
			}
		}
		return config;
	}
	
	/**
	 * Certificate and private key fields are always set to empty strings; the phase-2 value is
	 * prefixed, for example "MSCHAPV2" becomes "auth=MSCHAPV2", and is left unset when null or
	 * empty.
	 */
	public static WeFiAPInfo.EapConfig createEapConfig(String method, String phase2Authentication ,String identity, String anonymousIdentity) {
		WeFiAPInfo.EapConfig eapConfig = new WeFiAPInfo.EapConfig();
		eapConfig.setEapMethod(method);
		if (!TextUtils.isEmpty(phase2Authentication)) {
			eapConfig.setPhase2("auth=" + phase2Authentication);
		}
		eapConfig.setIdentity(identity);
		eapConfig.setAnonymousIdentity(anonymousIdentity);
		eapConfig.setPrivateKey("");
		eapConfig.setClientCert("");
		eapConfig.setCaCert("");
		return eapConfig;
	}

	/**
	 * Engine-side rule: any encryption mode other than none or unknown counts as locked.
	 */
	public static boolean isLocked(AccessPointItf ap) {
		return ((ap.GetEncMode() != TEncMode.ENC_NONE) && (ap.GetEncMode() != TEncMode.ENC_UNKNOWN));
	}

	/**
	 * Locked and with a stored profile, so the device can connect without asking for credentials.
	 */
	public static boolean isAccessibleLocked(AccessPointItf ap) {
		return (isLocked(ap) && ap.HasProfile());
	}

	/**
	 * Locked but with no stored profile; among locked access points this and isAccessibleLocked
	 * are mutually exclusive.
	 */
	public static boolean isInAccessibleLocked(AccessPointItf ap) {
		return (isLocked(ap) && !ap.HasProfile());
	}

	/**
	 * App-side rule: besides not-encrypted and unknown, GENERAL_ENCRYPTED is also treated as not
	 * locked, so this overload is stricter than the engine-side one.
	 */
	public static boolean isLocked(WeFiAPInfo ap) {
		return ((ap.getEncType() != WeANDSFEncryptionType.NOT_ENCRYPTED) &&
				(ap.getEncType() != WeANDSFEncryptionType.UNKNOWN_ENC) &&
				(ap.getEncType() != WeANDSFEncryptionType.GENERAL_ENCRYPTED));
	}

	public static boolean isAccessibleLocked(WeFiAPInfo ap) {
		return (isLocked(ap) && ap.getHasProfile());
	}

	public static boolean isInAccessibleLocked(WeFiAPInfo ap) {
		return (isLocked(ap) && !ap.getHasProfile());
	}

	/**
	 * Returns "null" for a null access point; otherwise SSID, BSSID, cnr, profile, internet status
	 * and captive flag, assuming the SSID, BSSID and internet status are all non-null.
	 */
	public static String toString(AccessPointItf ap) {
		StringBuilder retVal = new StringBuilder("null");
		if (ap != null) {
			retVal = new StringBuilder(ap.GetSsid().toString());
			retVal.append(": ").append(ap.GetBssid().toString()).
					append(", cnr=").append(String.valueOf(ap.GetCnr())).
					append(",hasProf=").append(String.valueOf(ap.HasProfile())).
					append(",Inet=").append(ap.InternetStatus().toString()).
					append(",cp=").append(String.valueOf(ap.IsCaptive()));

		}
		return retVal.toString();
	}

	/**
	 * Gets the current WeFi settings as data object that can be passed between
	 * same process or over IPC to other process
	 * 
	 * @return an object that holds the overall status of WeFi
	 * **/
	public static WeFiSettingsData getWefiSettings() {

		// Builds a fresh snapshot by reading each value once at call time, so later setting
		// changes are not reflected in a returned object; the log level comes from EnginePrefs and
		// the two versions come from the version manager and CoreFactory rather than from the
		// setting changer.
		IWefiSettingChanger settingChanger = SingleWeFiApp.settingChanger();

		WeFiSettingsData settings = new WeFiSettingsData();
		settings.setWefiVersion(WeFiVersionManager.weFiVer());
		settings.setCrossVersion(CoreFactory.GetVersion());
		settings.setClientMode(settingChanger.monitorMode());
		settings.setApproveOpenNetwrorks(settingChanger
				.getWfApproveOpenNetworksEnabled());
		settings.setWatchdogEnable(settingChanger.getWatchDogEnabled());
		settings.setLogLevel(EnginePrefs.getInstance().getMinLogLevel());
		settings.setCrossLogLevel(settingChanger.getRealTimeCrossLogLevel());
		settings.setCpUseExternalStorage(settingChanger
				.getCpUseExternalStorage());
		settings.setMaxProfiles(settingChanger.getMaxProfiles());
		settings.setUseZipedFileLogger(settingChanger.getUseZipedFileLogger());
		settings.setTurnWifiOn(settingChanger.getTurnWiFiOnStartup());
		settings.setConnectivityServerUrl(settingChanger
				.getConnectivityServerUrl());
		settings.setSocialServerUrl(settingChanger.getSocialServerUrl());
		settings.setCrashServerUrl(settingChanger.getCrashServerUrl());
		settings.setEnableToast(settingChanger.getToastsEnabled());
		settings.setDiagnosticModeEnable(settingChanger.getDiagnosticMode());
		settings.setDiagnosticDurationInMinutes(settingChanger
				.getDiagnosticDurationInMinutes());

		settings.setCurInetNotif(settingChanger.getCurInetNotif());
		settings.setPlaySound(settingChanger.playSound());
		settings.setQuitButtonWasPressed(settingChanger
				.isQuitButtonWasPressed());
		settings.setWeFiOnStartup(settingChanger.getWeFiOnStartup());

		// before the group
		settings.setWfAutomaticWiFiOnEnabled(settingChanger.getWfAutomaticWiFiOnEnabled());

		// the group...
		settings.setWfSwitchWiFiFavoriteLocation(settingChanger.getWfSwitchWiFiFavoriteLocation());
		settings.setWfSwitchWiFiPluggedIn(settingChanger.getWfSwitchWiFiPluggedIn());
		settings.setWfSwitchWiFiSuspendMinutes(settingChanger.getWfSwitchWiFiSuspendMinutes());
		settings.setWfSwitchWiFiOnSuspendMinutesAuto(settingChanger.getWfSwitchWiFiOnSuspendMinutesAuto());
		settings.setWfSwitchWiFiOffSuspendMinutesAuto(settingChanger.getWfSwitchWiFiOffSuspendMinutesAuto());
		settings.setWfWifiNotMovingSeconds(settingChanger.getWfWifiNotMovingSeconds());
		settings.setWfWifiNotMovingMeters(settingChanger.getWfWifiNotMovingMeters());
		settings.setWfWifiSecondsAfterExhausted(settingChanger.getWfWifiSecondsAfterExhausted());
		settings.setWfWifiMinBatteryWhileCharging(settingChanger.getWfWifiMinBatteryWhileCharging());
		settings.setWfWifiMinBatteryWhileNotCharging(settingChanger.getWfWifiMinBatteryWhileNotCharging());
		settings.setWfWifiMetersFromAutoOff(settingChanger.getWfWifiMetersFromAutoOff());

		settings.setWfSPOCSettingEnabled(settingChanger.getWfSPOCSettingEnabled());
		settings.setWfBehaviorFileMaxItems(settingChanger.getWfBehaviorFileMaxItems());
		settings.setWfBehaviorFileAlmostFullPercent(settingChanger.getWfBehaviorFileAlmostFullPercent());

		settings.setWfShowCaptiveNetworkNotif(settingChanger.getWfShowCaptiveNetworkNotif());
		settings.setWfUxtCreationInterval(settingChanger.getWfUxtCreationInterval());
		settings.setWfClearNotificationInterval(settingChanger
				.getWfClearNotificationInterval());
		settings.setWfShowOpenNetworkNotif(settingChanger
				.getWfShowOpenNetworkNotif());
		settings.setWfShowOpnNetworkNotif(settingChanger
				.getWfShowOpnNetworkNotif());
		settings.setTrafficMeasureTimeoutScreenOff(settingChanger
				.getTrafficMeasureTimeoutScreenOff());
		settings.setTrafficMeasureTimeoutScreenOn(settingChanger
				.getTrafficMeasureTimeoutScreenOn());

		settings.setWfServerTalkAlwaysTalk(settingChanger
				.getWfServerTalkAlwaysTalk());
		
		
		settings.setWfBehaviorMaxSeesionMinutes(settingChanger.getWfBehaviorMaxSeesionMinutes());
		
		settings.setshowCredentialsDialog(settingChanger.getShowCredentialsDialog());
		
		settings.setEnableQuitMenu(settingChanger.getEnableQuitMenu());

		settings.setShowWakeupWifiDisabledNotif(settingChanger
				.getShowWakeupWifiDisabledNotif());
		settings.setWfCarrierAutomaticWiFiOnEnabled(settingChanger.getWfCarrierAutomaticWiFiOnEnabled());
		return settings;
	}

	/**
	 * Main {@link android.provider.Settings#Secure} location provider string.
	 * This is an internal setting and given it's nature it's not supported and
	 * may be blocked or removed - be aware !
	 * 
	 * @return the allowed location providers setting value
	 */
	public static String getLocationProvidersAllowed() {
		// Reads through the application's content resolver; Settings.Secure.getString returns null
		// when the key has no value.
		return Settings.Secure.getString(SingleWeFiApp.getInstance()
				.App().getContentResolver(),
				"location_providers_allowed");
	}

	/**
	 * Changing the Wi-Fi sleep policy system setting
	 * 
	 * @param turnOn
	 *            : If true - the policy is set to 1, else it is set to 2.
	 */
	public static void enableWiFiSleepPolicy(final boolean turnOn) {
		// Writes through the application's content resolver; the boolean returned by putInt is
		// discarded, so a failed write is not reported to the caller.
		Settings.System.putInt(SingleWeFiApp.getInstance()
				.App().getContentResolver(),
				"wifi_sleep_policy",
				(turnOn ? 1 : 2));
	}

	public static void logMemoryState() {
		// This is doing heavy process which consumes memory itself, and is not 
		// needed if DEBUG level (3) is not allowed.
		if (Logger.isLevelAllowed(LogSection.UTILS, 3)) {
			LOG.d(Global.getMemoryState());
		}
	}

	/**
	 * CHARGING and FULL both map to charging, NOT_CHARGING and DISCHARGING to not charging, and
	 * any other status is logged and mapped to unknown; a null status throws, since switching on a
	 * null enum does.
	 */
	public static TBatteryChargingState fromWeFiBatteryStatus(
			WeFiBatteryStatus chargeStatus) {
		TBatteryChargingState retVal = TBatteryChargingState.BCH_UNKNOWN;
		switch (chargeStatus) {
		case CHARGING:
		case FULL:
			retVal = TBatteryChargingState.BCH_CHARGING;
			break;
		case NOT_CHARGING:
		case DISCHARGING:
			retVal = TBatteryChargingState.BCH_NOT_CHARGING;
			break;
		default:
			LOG.e("WeFiBatteryStatus ", chargeStatus,
					" can't be converted to TBatteryChargingState, returning",
					retVal);
			break;
		}
		return retVal;
	}
}
