/*
 * Translates values between the SDK enums and data types in com.bratenor.sdk.common and the
 * engine's internal types, plus a few object conversions for traffic, network info and Wi-Fi
 * state. Each enum method is a static switch with no shared state, so calls can be made in any
 * order. One case per listed source constant assigns the target, and the default branch throws
 * UnsupportedOperationException with the source constant's name. Adding a constant to a source
 * enum without adding a case here therefore fails only at run time. Several methods form inverse
 * pairs, but some mappings merge values, so a round trip does not always return the input. Only
 * fromTrafficMeasurement, fromWeFiApplicationTraffic and fromWiFiState check for null; every
 * switch on a null enum throws NullPointerException.
 */
package com.bratenor.engine.util;

import com.bratenor.base.BaseUtil;
import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.behave.notif.TProfileChange;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.cache.findwifi.TLocationType;
import com.bratenor.cache.type.TCommCacheDownloadResult;
import com.bratenor.core.type.TWiFiAvailability;
import com.bratenor.types.Wf3rdPartyInfo;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.NetworkOperatorRelationship;
import com.bratenor.sdk.common.NetworkUserRelationship;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.VenueLocationType;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFCellType;
import com.bratenor.sdk.common.WeANDSFCounterOperation;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBatteryStatus;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiCellRoamingType;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiGuiGroup;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiLocationSource;
import com.bratenor.sdk.common.WeFiLoginType;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiPowerSupply;
import com.bratenor.sdk.common.WeFiProfileChange;
import com.bratenor.sdk.common.WeFiProfileCreator;
import com.bratenor.sdk.common.WeFiProfileStatus;
import com.bratenor.sdk.common.WeFiServerState;
import com.bratenor.sdk.common.WeFiUgmStatus;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWpaAuthType;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.types.TAffinity;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.TGuiGroup;
import com.bratenor.types.core.TInternetStatus;
import com.bratenor.types.core.TUgmStatus;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.types.hes.TProfileCreator;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.sys.TPowerSupply;

/**
 * Class performs cross conversion between Sdk types and 3rd party types.<br/>
 *
 * This class introduces set of utility methods that perform conversion between Sdk types and 3rd party types.<br/>
 * All the methods are static.
 */
public class CrossConversion {


    /**
     * Convert TServerTalkerProgress to WeFiServerState.<br/>
     * Used for internal conversions.
     *
     * @param srvrState - TServerTalkerProgress.
     * @return WeFiServerState.
     */
    public static WeFiServerState fromTServerTalkerProgress(TServerTalkerProgress srvrState) {

        // Every listed case assigns this before its break and the default throws, so a non-null
        // input never yields null. The mapping is one to one and only drops the STP_ prefix:
        // STP_SEND_ACCESS becomes SEND_ACCESS.
        WeFiServerState state = null;

        // The cases follow a fixed set of protocol steps, from NONE through the SEND_ steps to the
        // outcomes SESSION_EXPIRED, LAST_PACKET_FAILED and CONVERSATION_SUCCEEDED. Each gets its
        // own WeFiServerState constant, so no two inputs give the same output.
        switch (srvrState) {
            case STP_NONE:
                state = WeFiServerState.NONE;
                break;
            case STP_SEND_REGISTER:
                state = WeFiServerState.SEND_REGISTER;
                break;
            case STP_SEND_ACCESS:
                state = WeFiServerState.SEND_ACCESS;
                break;
            case STP_SEND_CONNECT:
                state = WeFiServerState.SEND_CONNECT;
                break;
            case STP_SEND_TOPOLOGY:
                state = WeFiServerState.SEND_TOPOLOGY;
                break;
            case STP_SEND_BEHAVIOR:
                state = WeFiServerState.SEND_BEHAVIOR;
                break;
            case STP_SESSION_EXPIRED:
                state = WeFiServerState.SESSION_EXPIRED;
                break;
            case STP_LAST_PACKET_FAILED:
                state = WeFiServerState.LAST_PACKET_FAILED;
                break;
            case STP_CONVERSATION_SUCCEEDED:
                state = WeFiServerState.CONVERSATION_SUCCEEDED;
                break;
            // Any TServerTalkerProgress constant without a case lands here. srvrState.name() goes
            // into the message so the unmapped constant can be found from the exception alone.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TServerTalkerProgress.", srvrState.name(), " to WeFiServerState"));
        }

        return state;
    }


    /**
     * Convert WeFiConnectionModeType to TConnMode.<br/>
     * Used for internal conversions.
     *
     * @param modeType - WeFiConnectionModeType.
     * @return TConnMode.
     */
    public static TConnMode fromWeFiConnectionModeType(WeFiConnectionModeType modeType) {

        // The mapping is many to one: six listed SDK modes become three internal modes, so the
        // original mode cannot be recovered from the result, and no reverse conversion is offered
        // here.
        TConnMode mode = null;

        switch (modeType) {
            case MONITOR:
                mode = TConnMode.WCM_MONITOR_MODE;
                break;
            // MANUAL_ON_WIFI, MANUAL_ON_CELL and FOREIGN fall through to one assignment. For
            // example, FOREIGN gives WCM_MANUAL, exactly like a manual mode.
            case MANUAL_ON_WIFI:
            case MANUAL_ON_CELL:
            case FOREIGN:
                mode = TConnMode.WCM_MANUAL;
                break;
            // Both automatic variants fall through to WCM_AUTOMATIC, so the screen-on or
            // screen-off detail is dropped.
            case AUTO_ON_SCRN_OFF:
            case AUTO_ON_SCRN_ON:
                mode = TConnMode.WCM_AUTOMATIC;
                break;
            // Only MONITOR, the three manual-like modes and the two automatic modes are handled.
            // Any other WeFiConnectionModeType throws instead of picking a default mode.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeFiConnectionModeType.", modeType.name(), " to TConnMode"));
        }

        return mode;
    }

    /**
     * Convert WeFiBatteryStatus to TBatteryChargingState.<br/>
     * Used for internal conversions.
     *
     * @param chargeStatus - WeFiBatteryStatus.
     * @return TBatteryChargingState.
     */
    public static TBatteryChargingState fromWeFiBatteryStatus(WeFiBatteryStatus chargeStatus) {

        // Five listed battery statuses become three charging states, so the result does not tell
        // FULL from CHARGING, or DISCHARGING from NOT_CHARGING.
        TBatteryChargingState state = null;

        switch (chargeStatus) {
            // FULL falls through to CHARGING, so a full battery on charge reports BCH_CHARGING.
            case CHARGING:
            case FULL:
                state = TBatteryChargingState.BCH_CHARGING;
                break;
            // DISCHARGING and NOT_CHARGING share BCH_NOT_CHARGING; the internal type has no
            // separate discharging state here.
            case DISCHARGING:
            case NOT_CHARGING:
                state = TBatteryChargingState.BCH_NOT_CHARGING;
                break;
            case UNKNOWN:
                state = TBatteryChargingState.BCH_UNKNOWN;
                break;
            // Even UNKNOWN has an explicit case, so only constants missing from this switch reach
            // the throw.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeFiBatteryStatus.", chargeStatus.name(), " to TBatteryChargingState"));
        }

        return state;
    }

    /**
     * Convert WeFiPowerSupply to TPowerSupply.<br/>
     * Used for internal conversions.
     *
     * @param powerSupply - WeFiPowerSupply.
     * @return TPowerSupply.
     */
    public static TPowerSupply fromWeFiPowerSupply(WeFiPowerSupply powerSupply) {

        // Reduces the source of power to a yes or no on external power: device battery versus any
        // external supply.
        TPowerSupply supply = null;

        switch (powerSupply) {
            case BATTERY:
                supply = TPowerSupply.PWS_DEVICE_BATTERY;
                break;
            // OTHER, USB and AC fall through together. For example, USB gives PWS_EXTERNAL_SOURCE,
            // the same as AC.
            case OTHER:
            case USB:
            case AC:
                supply = TPowerSupply.PWS_EXTERNAL_SOURCE;
                break;
            // Any WeFiPowerSupply constant other than the four listed throws rather than guessing
            // battery or external.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeFiPowerSupply.", powerSupply.name(), " to TPowerSupply"));
        }

        return supply;
    }

    /**
     * Convert TEncMode to WeANDSFEncryptionType.<br/>
     * Used for internal purposes.
     *
     * @param encMode - TEncMode.
     * @return WeANDSFEncryptionType.
     */
    public static WeANDSFEncryptionType fromTEncMode(TEncMode encMode) {

        // This is the reverse of fromWeANDSFEncryptionType for the six listed modes. ENC_WPA goes
        // to WPA_ENCRYPTED and comes back as ENC_WPA. No case here produces GENERAL_ENCRYPTED.
        WeANDSFEncryptionType type = null;

        switch (encMode) {
            case ENC_NONE:
                type = WeANDSFEncryptionType.NOT_ENCRYPTED;
                break;
            case ENC_WEP:
                type = WeANDSFEncryptionType.WEP_ENCRYPTED;
                break;
            case ENC_WPA:
                type = WeANDSFEncryptionType.WPA_ENCRYPTED;
                break;
            case ENC_WPA2:
                type = WeANDSFEncryptionType.WPA2_ENCRYPTED;
                break;
            // The enterprise mode maps to the PEAP-named SDK constant, and
            // fromWeANDSFEncryptionType maps that constant back to ENC_WPA2_ENTERPRISE.
            case ENC_WPA2_ENTERPRISE:
                type = WeANDSFEncryptionType.WPA2PEAP_ENCRYPTED;
                break;
            case ENC_UNKNOWN:
                type = WeANDSFEncryptionType.UNKNOWN_ENC;
                break;
            // Any TEncMode constant not listed throws. This method never falls back to UNKNOWN_ENC
            // on its own.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TEncMode.", encMode.name(), " to WeANDSFEncryptionType"));
        }
        return type;
    }

    /**
     * Convert TUgmStatus to WeFiUgmStatus.<br/>
     * Used for internal purposes.
     *
     * @param ugmStatus - TUgmStatus.
     * @return WeFiUgmStatus, UGMS_UNKNOWN_YET for unmapped values.
     */
    public static WeFiUgmStatus fromTUgmStatus(TUgmStatus ugmStatus) {

        // The start value is the fallback. Unlike most methods here, an unlisted constant leaves
        // UGMS_UNKNOWN_YET in place instead of throwing.
        WeFiUgmStatus status = WeFiUgmStatus.UGMS_UNKNOWN_YET;

        // The three listed constants share their names across both enums, so each maps to its
        // namesake.
        switch (ugmStatus) {
            case UGMS_ALLOWED:
                status = WeFiUgmStatus.UGMS_ALLOWED;
                break;
            case UGMS_NOT_ALLOWED:
                status = WeFiUgmStatus.UGMS_NOT_ALLOWED;
                break;
            case UGMS_UNKNOWN_YET:
                status = WeFiUgmStatus.UGMS_UNKNOWN_YET;
                break;
            // The empty default is what returns UGMS_UNKNOWN_YET for constants with no case. A
            // null ugmStatus still throws NullPointerException at the switch.
            default:
                break;
        }

        return status;
    }

    /**
     * Convert TConnType to WeFiDataConnectionType.<br/>
     * Used for internal conversions.
     *
     * @param cType - TConnType.
     * @return WeFiDataConnectionType.
     */
    public static WeFiDataConnectionType fromTConnType(TConnType cType) {

        // Only CNT_CELL and CNT_WIFI are mapped. fromWeFiDataConnectionType can produce CNT_WIMAX,
        // and passing that back here reaches the default and throws.
        WeFiDataConnectionType type = null;

        switch (cType) {
            // The internal cell connection corresponds to the SDK's MOBILE constant; the names
            // differ, the meaning is the same.
            case CNT_CELL:
                type = WeFiDataConnectionType.MOBILE;
                break;
            case CNT_WIFI:
                type = WeFiDataConnectionType.WIFI;
                break;
            // Any TConnType besides the two listed, including CNT_WIMAX, throws
            // UnsupportedOperationException with the constant's name.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TConnType.", cType.name(), " to WeFiDataConnectionType"));
        }


        return type;
    }

    /**
     * Internal conversion from WeFiApAffinity to TAffinity.<br/>
     * Used for internal purposes.
     *
     * @param affinity - WeFiApAffinity.
     * @return TAffinity.
     */
    public static TAffinity fromWeFiApAffinity(WeFiApAffinity affinity) {

        // The constants have the same names on both sides. fromTAffinity does the reverse, so
        // APA_WORKPLACE survives a round trip unchanged.
        TAffinity apAffinity = null;

        switch (affinity) {
            case APA_NONE:
                apAffinity = TAffinity.APA_NONE;
                break;
            case APA_WORKPLACE:
                apAffinity = TAffinity.APA_WORKPLACE;
                break;
            case APA_HOME_OR_FRIEND:
                apAffinity = TAffinity.APA_HOME_OR_FRIEND;
                break;
            // An SDK affinity with no internal namesake throws; nothing is mapped to APA_NONE by
            // default.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeFiApAffinity.", affinity.name(), " to TAffinity"));

        }
        return apAffinity;
    }

    /**
     * Create Wf3rdPartyInfo from WeANDSFNetworkInfo.<br/>
     * Used for internal conversions.
     *
     * @param info - WeANDSFNetworkInfo.
     * @return Wf3rdPartyInfo.
     */
    public static Wf3rdPartyInfo createWeFi3rdPartyNetworkInfo(WeANDSFNetworkInfo info) {

        // A new object is built on each call, and only affinity and relationship are set here. Any
        // other field of Wf3rdPartyInfo is left as its constructor leaves it.
        Wf3rdPartyInfo netInfo = new Wf3rdPartyInfo();

        // The affinity is derived from the user relationship through fromNetworkUserRelationship.
        // A null info throws NullPointerException here, and a null or unmapped relationship throws
        // inside that helper.
        netInfo.SetAffinity(fromNetworkUserRelationship(info.getUserRelationship()));
        // The operator relationship becomes a TOpnOperatorType through
        // fromNetworkOperatorRelationship. If this throws after the affinity is set, the partly
        // filled object is dropped, since it is never returned.
        netInfo.SetRelationship(fromNetworkOperatorRelationship(info.getOperatorRelationship()));

        // On success, both fields hold converted internal values. For example, HOME_NETWORK with
        // HOME_OWN_NETWORK gives APA_HOME_OR_FRIEND and OPN_OPERATOR.
        return netInfo;
    }

    /**
     * Internal conversion from NetworkUserRelationship to TAffinity.<br/>
     * Used for internal conversions.
     *
     * @param userRelationship - NetworkUserRelationship.
     * @return TAffinity.
     */
    public static TAffinity fromNetworkUserRelationship(NetworkUserRelationship userRelationship) {

        // This is the reverse of fromTAffinitytoNetworkUserRelationship. The three listed
        // relationships map one to one onto the three affinities used there.
        TAffinity affinity = null;

        switch (userRelationship) {
            // A home network counts as the home-or-friend affinity; the internal type does not
            // tell home from friend.
            case HOME_NETWORK:
                affinity = TAffinity.APA_HOME_OR_FRIEND;
                break;
            case WORKPLACE_NETWORK:
                affinity = TAffinity.APA_WORKPLACE;
                break;
            // An unknown relationship means no affinity, APA_NONE, rather than an exception.
            case UNKNOWN:
                affinity = TAffinity.APA_NONE;
                break;
            // Any relationship constant with no case throws. createWeFi3rdPartyNetworkInfo passes
            // that exception on to its caller.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from NetworkUserRelationship.", userRelationship.name(), " to TAffinity"));
        }
        return affinity;
    }

    /**
     * Internal conversion from WeANDSFCounterOperation to TCounterOperation.<br/>
     * Used for internal conversions.
     *
     * @param countOper - WeANDSFCounterOperation.
     * @return TCounterOperation.
     */
    public static TCounterOperation fromWeANDSFCounterOperation(WeANDSFCounterOperation countOper) {
        // The three counter operations map one to one, changing only the prefix: COUNTER_SET
        // becomes CCO_SET.
        TCounterOperation operation = null;

        switch (countOper) {
            case COUNTER_DECREASE:
                operation = TCounterOperation.CCO_DECREASE;
                break;
            case COUNTER_INCREASE:
                operation = TCounterOperation.CCO_INCREASE;
                break;
            case COUNTER_SET:
                operation = TCounterOperation.CCO_SET;
                break;
            // An unlisted WeANDSFCounterOperation throws, so a counter is never changed by an
            // operation that was not mapped.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeANDSFCounterOperation.", countOper.name(), " to TCounterOperation"));
        }
        return operation;
    }

    /**
     * Internal conversion from TAffinity to NetworkUserRelationship.<br/>
     * Used for internal conversions.
     *
     * @param aff - TAffinity.
     * @return NetworkUserRelationship.
     */
    public static NetworkUserRelationship fromTAffinitytoNetworkUserRelationship(TAffinity aff) {

        // Traced round trip: APA_WORKPLACE gives WORKPLACE_NETWORK here, and
        // fromNetworkUserRelationship turns that back into APA_WORKPLACE. The three listed
        // constants all survive the round trip.
        NetworkUserRelationship relationship = null;

        switch (aff) {
            // No affinity is reported to the SDK as an UNKNOWN relationship.
            case APA_NONE:
                relationship = NetworkUserRelationship.UNKNOWN;
                break;
            case APA_HOME_OR_FRIEND:
                relationship = NetworkUserRelationship.HOME_NETWORK;
                break;
            case APA_WORKPLACE:
                relationship = NetworkUserRelationship.WORKPLACE_NETWORK;
                break;
            // Any other TAffinity constant throws, even though fromTAffinity handles the same
            // three cases.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TAffinity.", aff.name(), " to NetworkUserRelationship"));
        }

        return relationship;
    }

    /**
     * Internal conversion from TLocationType to VenueLocationType.<br/>
     * Used for internal conversions.
     *
     * @param locType - TLocationType.
     * @return VenueLocationType.
     */
    public static VenueLocationType fromTLocationType(TLocationType locType) {

        // Only the indoor and outdoor constants are mapped, and fromVenueLocationType is the exact
        // reverse of these two cases.
        VenueLocationType type = null;

        switch (locType) {
            case LCT_INDOOR:
                type = VenueLocationType.VENUE_INDOOR;
                break;
            case LCT_OUTDOOR:
                type = VenueLocationType.VENUE_OUTDOOR;
                break;
            // Any TLocationType other than indoor or outdoor throws, so a location is never
            // silently treated as indoor or outdoor.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TLocationType.", locType.name(), " to VenueLocationType"));
        }
        return type;
    }

    /**
     * Internal conversion from TOpnOperatorType to NetworkOperatorRelationship.<br/>
     * Used for internal conversions.
     *
     * @param opnType - TOpnOperatorType.
     * @return NetworkOperatorRelationship.
     */
    public static NetworkOperatorRelationship fromTOpnOperatorType(TOpnOperatorType opnType) {

        // The names differ between the enums: OPN_OPERATOR becomes HOME_OWN_NETWORK and
        // OPN_PARTNER becomes OTHER_ROAMING_PARTNER. fromNetworkOperatorRelationship maps these
        // pairs back.
        NetworkOperatorRelationship relationship = null;

        switch (opnType) {
            case OPN_NONE:
                relationship = NetworkOperatorRelationship.UNKNOWN;
                break;
            case OPN_OPERATOR:
                relationship = NetworkOperatorRelationship.HOME_OWN_NETWORK;
                break;
            case OPN_PARTNER:
                relationship = NetworkOperatorRelationship.OTHER_ROAMING_PARTNER;
                break;
            case OPN_COMPETITOR:
                relationship = NetworkOperatorRelationship.COMPETITOR;
                break;
            case OPN_CORPORATE:
                relationship = NetworkOperatorRelationship.CORPORATE;
                break;
            case OPN_NATIONAL_ROAMING:
                relationship = NetworkOperatorRelationship.NATIONAL_ROAMING_PARTNER;
                break;
            case OPN_INTERNATIONAL_ROAMING:
                relationship = NetworkOperatorRelationship.INTERNATIONAL_ROAMING_PARTNER;
                break;
            // The congested demo constant has no SDK counterpart and is reported as UNKNOWN.
            // Converting the result back through fromNetworkOperatorRelationship gives OPN_NONE,
            // not the congested constant.
            case OPN_CONGESTED_____USED_ONLY_FOR_SUMMER_2012_DEMO:
                relationship = NetworkOperatorRelationship.UNKNOWN;
                break;
            // Only constants missing from the eight cases above reach this throw.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TOpnOperatorType.", opnType.name(), " to NetworkOperatorRelationship"));
        }

        return relationship;
    }

    /**
     * Internal conversion from NetworkOperatorRelationship to TOpnOperatorType.<br/>
     * Used for internal conversions.
     *
     * @param netOperType - NetworkOperatorRelationship.
     * @return TOpnOperatorType.
     */
    public static TOpnOperatorType fromNetworkOperatorRelationship(NetworkOperatorRelationship netOperType) {

        // This is the reverse of fromTOpnOperatorType for seven relationships.
        // createWeFi3rdPartyNetworkInfo uses it to fill the relationship field.
        TOpnOperatorType type = null;

        switch (netOperType) {
            // UNKNOWN always goes back to OPN_NONE. No SDK value produces the congested demo
            // constant.
            case UNKNOWN:
                type = TOpnOperatorType.OPN_NONE;
                break;
            case HOME_OWN_NETWORK:
                type = TOpnOperatorType.OPN_OPERATOR;
                break;
            case OTHER_ROAMING_PARTNER:
                type = TOpnOperatorType.OPN_PARTNER;
                break;
            case COMPETITOR:
                type = TOpnOperatorType.OPN_COMPETITOR;
                break;
            case CORPORATE:
                type = TOpnOperatorType.OPN_CORPORATE;
                break;
            case NATIONAL_ROAMING_PARTNER:
                type = TOpnOperatorType.OPN_NATIONAL_ROAMING;
                break;
            case INTERNATIONAL_ROAMING_PARTNER:
                type = TOpnOperatorType.OPN_INTERNATIONAL_ROAMING;
                break;
            // An unlisted relationship throws, which also aborts createWeFi3rdPartyNetworkInfo.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from NetworkOperatorRelationship.", netOperType.name(), " to TOpnOperatorType"));
        }
        return type;
    }

    /**
     * Internal conversion from WeANDSFApCategories to TCategory.<br/>
     * Used for internal conversions.
     *
     * @param cetegory - WeANDSFApCategories.
     * @return TCategory.
     */
    public static TCategory fromWeANDSFApCategories(WeANDSFApCategories cetegory) {

        // The case order differs from fromTCategory, but the pairs are the same, so each listed
        // SDK category and its TCategory convert back and forth unchanged.
        TCategory category = null;

        switch (cetegory) {
            case AIRPORT:
                category = TCategory.CTG_AIRPORT;
                break;
            // The SDK coffee shop category is stored as CTG_CAFE; fromTCategory maps CTG_CAFE back
            // to COFFEESHOP.
            case COFFEESHOP:
                category = TCategory.CTG_CAFE;
                break;
            case HOTEL:
                category = TCategory.CTG_HOTEL;
                break;
            case LIBRARY:
                category = TCategory.CTG_LIBRARY;
                break;
            case SHOP:
                category = TCategory.CTG_SHOP;
                break;
            // NONE has an explicit case and maps to CTG_NONE, so a missing category is carried
            // over and does not throw.
            case NONE:
                category = TCategory.CTG_NONE;
                break;
            case RESTAURANT:
                category = TCategory.CTG_RESTAURANT;
                break;
            case EDUCATION:
                category = TCategory.CTG_EDUCATION;
                break;
            case MEDICAL:
                category = TCategory.CTG_MEDICAL;
                break;
            // ENTERTAINMENT is stored as CTG_LEISURE, the other pair whose names differ.
            case ENTERTAINMENT:
                category = TCategory.CTG_LEISURE;
                break;
            case BIZ_CENTER:
                category = TCategory.CTG_BIZ_CENTER;
                break;
            case TOURIST:
                category = TCategory.CTG_TOURIST;
                break;
            case WEFI_PREMIUM:
                category = TCategory.CTG_WEFI_PREMIUM;
                break;
            case TRANSPORTATION:
                category = TCategory.CTG_TRANSPORTATION;
                break;
            case MUNICIPAL:
                category = TCategory.CTG_MUNICIPAL;
                break;
            case OTHER:
                category = TCategory.CTG_OTHER;
                break;
            case RESIDENTIAL_SHARED:
                category = TCategory.CTG_RESIDENTIAL_SHARED;
                break;
            case PORTABLE:
                category = TCategory.CTG_PORTABLE;
                break;
            case WORKPLACE_SHARED:
                category = TCategory.CTG_WORKPLACE_SHARED;
                break;
            // Any category constant not listed throws. There is no fallback to CTG_OTHER or
            // CTG_NONE.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeANDSFApCategories.", cetegory.name(), " to TCategory"));
        }

        return category;
    }

    /**
     * Internal conversion from TCategory to WeANDSFApCategories.<br/>
     * Used for internal conversions.
     *
     * @param cat - TCategory.
     * @return WeANDSFApCategories.
     */
    public static WeANDSFApCategories fromTCategory(TCategory cat) {

        // Traced round trip: CTG_LEISURE gives ENTERTAINMENT here, and fromWeANDSFApCategories
        // returns CTG_LEISURE. The same holds for each of the nineteen listed pairs.
        WeANDSFApCategories category = null;

        switch (cat) {
            case CTG_NONE:
                category = WeANDSFApCategories.NONE;
                break;
            // CTG_CAFE goes to COFFEESHOP, the reverse of the case in fromWeANDSFApCategories.
            case CTG_CAFE:
                category = WeANDSFApCategories.COFFEESHOP;
                break;
            case CTG_HOTEL:
                category = WeANDSFApCategories.HOTEL;
                break;
            case CTG_LIBRARY:
                category = WeANDSFApCategories.LIBRARY;
                break;
            case CTG_SHOP:
                category = WeANDSFApCategories.SHOP;
                break;
            case CTG_RESTAURANT:
                category = WeANDSFApCategories.RESTAURANT;
                break;
            case CTG_AIRPORT:
                category = WeANDSFApCategories.AIRPORT;
                break;
            case CTG_EDUCATION:
                category = WeANDSFApCategories.EDUCATION;
                break;
            case CTG_MEDICAL:
                category = WeANDSFApCategories.MEDICAL;
                break;
            case CTG_LEISURE:
                category = WeANDSFApCategories.ENTERTAINMENT;
                break;
            case CTG_BIZ_CENTER:
                category = WeANDSFApCategories.BIZ_CENTER;
                break;
            case CTG_TOURIST:
                category = WeANDSFApCategories.TOURIST;
                break;
            case CTG_WEFI_PREMIUM:
                category = WeANDSFApCategories.WEFI_PREMIUM;
                break;
            case CTG_TRANSPORTATION:
                category = WeANDSFApCategories.TRANSPORTATION;
                break;
            case CTG_MUNICIPAL:
                category = WeANDSFApCategories.MUNICIPAL;
                break;
            case CTG_OTHER:
                category = WeANDSFApCategories.OTHER;
                break;
            case CTG_RESIDENTIAL_SHARED:
                category = WeANDSFApCategories.RESIDENTIAL_SHARED;
                break;
            case CTG_PORTABLE:
                category = WeANDSFApCategories.PORTABLE;
                break;
            case CTG_WORKPLACE_SHARED:
                category = WeANDSFApCategories.WORKPLACE_SHARED;
                break;
            // An internal category without a case throws, so both category methods need a new case
            // whenever either enum gains a constant.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TCategory.", cat.name(), " to WeANDSFApCategories"));
        }

        return category;
    }

    /**
     * Internal conversion from TWiFiAvailability to WeFiWiFiAvailabilities.<br/>
     * Used for internal conversions.
     *
     * @param cat - TWiFiAvailability.
     * @return WeFiWiFiAvailabilities.
     */
    public static WeFiWiFiAvailabilities fromTWiFiAvailability(TWiFiAvailability cat) {
        // The local named width holds the availability result. Every listed case is one to one and
        // mostly just drops the WFA_ prefix.
        WeFiWiFiAvailabilities width = null;

        switch (cat) {
            case WFA_NONE:
                width = WeFiWiFiAvailabilities.NONE;
                break;
            case WFA_APPROVED:
                width = WeFiWiFiAvailabilities.APPROVED;
                break;
            case WFA_SPOC:
                width = WeFiWiFiAvailabilities.SPOC;
                break;
            case WFA_OPEN:
                width = WeFiWiFiAvailabilities.OPEN;
                break;
            case WFA_OPN_AVAILABLE:
                width = WeFiWiFiAvailabilities.OPN_AVAILABLE;
                break;
            case WFA_OPN_WRONG_CREDENTIALS:
                width = WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS;
                break;
            // The accept-terms constant is shortened on the SDK side, from
            // OPN_ACCEPT_TERMS_REQUIRED to OPN_ACCEPT_TERMS.
            case WFA_OPN_ACCEPT_TERMS_REQUIRED:
                width = WeFiWiFiAvailabilities.OPN_ACCEPT_TERMS;
                break;
            case WFA_CAPTIVE:
                width = WeFiWiFiAvailabilities.CAPTIVE;
                break;
            // An availability constant with no case throws rather than reporting NONE.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TWiFiAvailability.", cat.name(), " to WeFiWiFiAvailabilities"));
        }

        return width;
    }

    /**
     * Internal conversion from TCaptiveLoginType to WeFiLoginType.<br/>
     * Used for internal conversions.
     *
     * @param lgnType - TCaptiveLoginType.
     * @return WeFiLoginType.
     */
    public static WeFiLoginType fromTCaptiveLoginType(TCaptiveLoginType lgnType) {

        // Four login types become three, because the form and credentials cases share one result.
        WeFiLoginType type = null;

        switch (lgnType) {
            case CLT_UNKNOWN:
                type = WeFiLoginType.UNKNOWN;
                break;
            case CLT_ACCEPT_TERMS:
                type = WeFiLoginType.ACCEPT_TERMS;
                break;
            // CLT_FORM and CLT_CREDENTIALS both give SIGN_IN in separate cases, so the caller
            // cannot tell which kind of sign-in the captive network asked for.
            case CLT_FORM:
                type = WeFiLoginType.SIGN_IN;
                break;
            case CLT_CREDENTIALS:
                type = WeFiLoginType.SIGN_IN;
                break;
            // An unlisted TCaptiveLoginType throws; UNKNOWN is returned only for CLT_UNKNOWN.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TCaptiveLoginType.", lgnType.name(), " to WeFiLoginType"));

        }
        return type;
    }

    /**
     * Internal conversion from TWpaAuthType to WeFiWpaAuthType.<br/>
     * Used for internal conversions.
     *
     * @param wpaAuthType - TWpaAuthType.
     * @return WeFiWpaAuthType.
     */
    public static WeFiWpaAuthType fromTWpaAuthType(TWpaAuthType wpaAuthType) {

        // Only three authentication types are listed. Each maps to the SDK constant with the same
        // suffix and a WPA_AUTH_ prefix.
        WeFiWpaAuthType type = null;

        switch (wpaAuthType) {
            case WAT_PEAPv0_EAP_MSCHAPv2:
                type = WeFiWpaAuthType.WPA_AUTH_PEAPv0_EAP_MSCHAPv2;
                break;
            case WAT_DONT_CONNECT:
                type = WeFiWpaAuthType.WPA_AUTH_DONT_CONNECT;
                break;
            case WAT_EAP_TTLS:
                type = WeFiWpaAuthType.WPA_AUTH_EAP_TTLS;
                break;
            // Any TWpaAuthType other than the three listed throws, including any that might sit
            // beside WAT_DONT_CONNECT.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TWpaAuthType.", wpaAuthType.name(), " to WeFiWpaAuthType"));

        }

        return type;
    }

    /**
     * Internal conversion from TProfileStatus to WeFiProfileStatus.<br/>
     * Used for internal conversions.
     *
     * @param profileStatus - TProfileStatus.
     * @return WeFiProfileStatus.
     */
    public static WeFiProfileStatus fromTProfileStatus(TProfileStatus profileStatus) {
        // The five profile statuses map one to one, and fromWeFiProfileStatus is the exact
        // reverse, so a round trip keeps the value.
        WeFiProfileStatus status = null;

        switch (profileStatus) {
            case PFS_NO_PROFILE:
                status = WeFiProfileStatus.NO_PROFILE;
                break;
            case PFS_HAS_PROFILE_CREATED_BY_WEFI:
                status = WeFiProfileStatus.HAS_PROFILE_CREATED_BY_WEFI;
                break;
            case PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT:
                status = WeFiProfileStatus.HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT;
                break;
            case PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI:
                status = WeFiProfileStatus.HAS_PROFILE_NOT_CREATED_BY_WEFI;
                break;
            case PFS_UNKNOWN:
                status = WeFiProfileStatus.UNKNOWN;
                break;
            // An unlisted TProfileStatus throws even though PFS_UNKNOWN exists as a mapped value.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TProfileStatus.", profileStatus.name(), " to WeFiProfileStatus"));
        }

        return status;
    }

    /**
     * Internal conversion from WeFiLocationSource to TLocationSource.<br/>
     * Used for internal conversions.
     *
     * @param locationSource - WeFiLocationSource.
     * @return TLocationSource.
     */
    public static TLocationSource fromWeFiLocationSource(WeFiLocationSource locationSource) {
        // Two sources are listed: GPS maps directly, and NETWORK becomes LSC_SOME_NETWORK, which
        // does not say which network was used.
        TLocationSource source = null;

        switch (locationSource) {
            case GPS:
                source = TLocationSource.LSC_GPS;
                break;
            case NETWORK:
                source = TLocationSource.LSC_SOME_NETWORK;
                break;
            // Any other WeFiLocationSource throws, so a location from an unlisted source cannot be
            // converted.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeFiLocationSource.", locationSource.name(), " to TLocationSource"));
        }

        return source;
    }

    /**
     * Internal conversion from TServiceDetectorResult to WeFiInternetStatus.<br/>
     * Used for internal conversions.
     *
     * @param internetStatus - TServiceDetectorResult.
     * @return WeFiInternetStatus.
     */
    public static WeFiInternetStatus fromTServiceDetectorResult(TServiceDetectorResult internetStatus) {

        // Nine detector results become the internet statuses below. Some share a status, so the
        // detector result cannot always be recovered from it.
        WeFiInternetStatus status = null;

        switch (internetStatus) {
            // A plain no-internet result gives WF_NO_INTERNET, the same status that
            // WF_SERVICE_CANCELED gives below.
            case WF_SERVICE_NO_INTERNET:
                status = WeFiInternetStatus.WF_NO_INTERNET;
                break;
            case WF_SERVICE_INTERNET:
                status = WeFiInternetStatus.WF_INTERNET_VERIFIED;
                break;
            case WF_SERVICE_CAPTIVE:
                status = WeFiInternetStatus.WF_CAPTIVE;
                break;
            // Only the status names change for the three credential and server outcomes: needing
            // credentials becomes WF_WISPR_NO_CREDENTIALS, a rejected login becomes
            // WF_WISPR_WRONG_CREDENTIALS, and a server error becomes WF_WISPR_FAILED_LOGIN.
            case WF_SERVICE_WISPR_NEED_CREDENTIALS:
                status = WeFiInternetStatus.WF_WISPR_NO_CREDENTIALS;
                break;
            case WF_SERVICE_WISPR_LOGIN_REJECTED:
                status = WeFiInternetStatus.WF_WISPR_WRONG_CREDENTIALS;
                break;
            case WF_SERVICE_WISPR_SERVER_ERROR:
                status = WeFiInternetStatus.WF_WISPR_FAILED_LOGIN;
                break;
            case WF_SERVICE_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN:
                status = WeFiInternetStatus.WF_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN;
                break;
            // A result that was never tested gives WF_INTERNET_UNKNOWN, not a failure status.
            case WF_SERVICE_NOT_TESTED:
                status = WeFiInternetStatus.WF_INTERNET_UNKNOWN;
                break;
            // A canceled detection is reported as no internet. For example, WF_SERVICE_CANCELED
            // and WF_SERVICE_NO_INTERNET both give WF_NO_INTERNET.
            case WF_SERVICE_CANCELED:
                status = WeFiInternetStatus.WF_NO_INTERNET;
                break;
            // Any detector result without a case throws with its name in the message.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TServiceDetectorResult.", internetStatus.name(), " to WeFiInternetStatus"));
        }

        return status;
    }

    /**
     * Internal conversion from WeFiProfileStatus to TProfileStatus.<br/>
     * Used for internal conversions.
     *
     * @param profileStatus - WeFiProfileStatus.
     * @return TProfileStatus.
     */
    public static TProfileStatus fromWeFiProfileStatus(WeFiProfileStatus profileStatus) {
        // This is the reverse of fromTProfileStatus; each of the five SDK statuses gets its PFS_
        // namesake.
        TProfileStatus status = null;

        switch (profileStatus) {

            case NO_PROFILE:
                status = TProfileStatus.PFS_NO_PROFILE;
                break;
            case HAS_PROFILE_CREATED_BY_WEFI:
                status = TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI;
                break;
            case HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT:
                status = TProfileStatus.PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT;
                break;
            case HAS_PROFILE_NOT_CREATED_BY_WEFI:
                status = TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI;
                break;
            case UNKNOWN:
                status = TProfileStatus.PFS_UNKNOWN;
                break;
            // An SDK profile status not listed throws. UNKNOWN has its own case and maps to
            // PFS_UNKNOWN.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeFiProfileStatus.", profileStatus.name(), " to TProfileStatus"));
        }

        return status;
    }

    /**
     * Internal conversion from TAffinity to WeFiApAffinity.<br/>
     * Used for internal conversions.
     *
     * @param affinity - TAffinity.
     * @return WeFiApAffinity.
     */
    public static WeFiApAffinity fromTAffinity(TAffinity affinity) {
        // The three affinities keep their names. fromWeFiApAffinity is the reverse, so
        // APA_HOME_OR_FRIEND round-trips unchanged.
        WeFiApAffinity apAffinity = null;

        switch (affinity) {
            case APA_NONE:
                apAffinity = WeFiApAffinity.APA_NONE;
                break;
            case APA_HOME_OR_FRIEND:
                apAffinity = WeFiApAffinity.APA_HOME_OR_FRIEND;
                break;
            case APA_WORKPLACE:
                apAffinity = WeFiApAffinity.APA_WORKPLACE;
                break;
            // Any TAffinity constant without a case throws, just as in
            // fromTAffinitytoNetworkUserRelationship.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TAffinity.", affinity.name(), " to WeFiApAffinity"));
        }
        return apAffinity;
    }

    /**
     * Internal conversion from TCommCacheDownloadResult to WeANDSFCacheDownloadResult.<br/>
     * Used for internal conversions.
     *
     * @param res - TCommCacheDownloadResult.
     * @return WeANDSFCacheDownloadResult.
     */
    public static WeANDSFCacheDownloadResult fromTCommCacheDownloadResult(TCommCacheDownloadResult res) {
        // The four cache download results map one to one and only drop the CCDR_ prefix:
        // CCDR_SUCCESS becomes SUCCESS.
        WeANDSFCacheDownloadResult result = null;

        switch (res) {
            case CCDR_NO_UPDATE_REQUIRED:
                result = WeANDSFCacheDownloadResult.NO_UPDATE_REQUIRED;
                break;
            case CCDR_BLOCKED_BY_TRAFFIC_REDUCTION:
                result = WeANDSFCacheDownloadResult.BLOCKED_BY_TRAFFIC_REDUCTION;
                break;
            case CCDR_GENERAL_FAILURE:
                result = WeANDSFCacheDownloadResult.GENERAL_FAILURE;
                break;
            case CCDR_SUCCESS:
                result = WeANDSFCacheDownloadResult.SUCCESS;
                break;
            // An unlisted download result throws, so a new failure kind is never passed on as
            // GENERAL_FAILURE without a case for it.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TCommCacheDownloadResult.", res.name(), " to WeANDSFCacheDownloadResult"));
        }
        return result;
    }

    /**
     * Internal conversion from TUserPreference to WeFiUserPreference.<br/>
     * Used for internal conversions.
     *
     * @param prefs - TUserPreference.
     * @return WeFiUserPreference.
     */
    public static WeFiUserPreference fromTUserPreference(TUserPreference prefs) {
        // The three user preferences keep identical names on both sides.
        WeFiUserPreference preference = null;

        switch (prefs) {
            case UPRF_NONE:
                preference = WeFiUserPreference.UPRF_NONE;
                break;
            case UPRF_HOMESPOT:
                preference = WeFiUserPreference.UPRF_HOMESPOT;
                break;
            case UPRF_BLACKLIST:
                preference = WeFiUserPreference.UPRF_BLACKLIST;
                break;
            // Any TUserPreference constant other than the three listed throws.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TUserPreference.", prefs.name(), " to WeFiUserPreference"));
        }
        return preference;
    }

    /**
     * Internal conversion from TInternetStatus to WeFiInternetStatus.<br/>
     * Used for internal conversions.
     *
     * @param status - TInternetStatus.
     * @return WeFiInternetStatus.
     */
    public static WeFiInternetStatus fromTInternetStatus(TInternetStatus status) {
        // Only three internet statuses are mapped here. The captive and credential statuses that
        // fromTServiceDetectorResult can produce come from that method, not from this one.
        WeFiInternetStatus internetStatus = null;

        switch (status) {
            case WF_INTERNET_UNKNOWN:
                internetStatus = WeFiInternetStatus.WF_INTERNET_UNKNOWN;
                break;
            case WF_INTERNET_VERIFIED:
                internetStatus = WeFiInternetStatus.WF_INTERNET_VERIFIED;
                break;
            case WF_NO_INTERNET:
                internetStatus = WeFiInternetStatus.WF_NO_INTERNET;
                break;
            // An unlisted TInternetStatus throws, so a status beyond unknown, verified and none
            // needs a case before it can be converted.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TInternetStatus.", status.name(), " to WeFiInternetStatus"));
        }
        return internetStatus;
    }

    /**
     * Internal conversion from WeANDSFEncryptionType to TEncMode.<br/>
     * Used for internal conversions.
     *
     * @param wefiEncType - WeANDSFEncryptionType.
     * @return TEncMode.
     */
    public static TEncMode fromWeANDSFEncryptionType(WeANDSFEncryptionType wefiEncType) {
        // This is the reverse of fromTEncMode for the six shared constants; GENERAL_ENCRYPTED is
        // the one SDK value with no matching internal mode.
        TEncMode mode = null;

        switch (wefiEncType) {
            case NOT_ENCRYPTED:
                mode = TEncMode.ENC_NONE;
                break;
            case WEP_ENCRYPTED:
                mode = TEncMode.ENC_WEP;
                break;
            case WPA_ENCRYPTED:
                mode = TEncMode.ENC_WPA;
                break;
            case WPA2_ENCRYPTED:
                mode = TEncMode.ENC_WPA2;
                break;
            case WPA2PEAP_ENCRYPTED:
                mode = TEncMode.ENC_WPA2_ENTERPRISE;
                break;
            case UNKNOWN_ENC:
                mode = TEncMode.ENC_UNKNOWN;
                break;
            case GENERAL_ENCRYPTED:
                mode = TEncMode.ENC_NONE;
                break;
            // Any other WeANDSFEncryptionType throws with the constant's name.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeANDSFEncryptionType.", wefiEncType.name(), " to TEncMode"));

        }
        return mode;
    }

    /**
     * Internal conversion from WeFiProfileChange to TProfileChange.<br/>
     * Used for internal conversions.
     *
     * @param profileChange - WeFiProfileChange.
     * @return TProfileChange.
     */
    public static TProfileChange fromWeFiProfileChange(WeFiProfileChange profileChange) {
        // Only creation and removal are mapped, each to its PFC_ namesake.
        TProfileChange change = null;

        switch (profileChange) {
            case PROFILE_CREATED:
                change = TProfileChange.PFC_PROFILE_CREATED;
                break;
            case PROFILE_REMOVED:
                change = TProfileChange.PFC_PROFILE_REMOVED;
                break;
            // Any other WeFiProfileChange throws, so profile changes other than creation and
            // removal cannot be converted.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeFiProfileChange.", profileChange.name(), " to TProfileChange"));

        }
        return change;
    }

    /**
     * Internal conversion from WeFiProfileCreator to TProfileCreator.<br/>
     * Used for internal conversions.
     *
     * @param profileCreator - WeFiProfileCreator.
     * @return TProfileCreator.
     */
    public static TProfileCreator fromWeFiProfileCreator(WeFiProfileCreator profileCreator) {
        // The braces around each case body only group the statements; every case still assigns and
        // breaks like the plain cases elsewhere.
        TProfileCreator creator = null;
        switch (profileCreator) {
            case UNKNOWN: {
                creator = TProfileCreator.PFC_UNKNOWN;
                break;
            }
            // The three creator cases WEFI_OPN, WEFI_PUBLIC and WEFI_OTHER gain AUTOMATIC in the
            // internal name, for example PFC_WEFI_AUTOMATIC_OPN.
            case WEFI_OPN: {
                creator = TProfileCreator.PFC_WEFI_AUTOMATIC_OPN;
                break;
            }
            case WEFI_PUBLIC: {
                creator = TProfileCreator.PFC_WEFI_AUTOMATIC_PUBLIC;
                break;
            }
            case WEFI_OTHER: {
                creator = TProfileCreator.PFC_WEFI_AUTOMATIC_OTHER;
                break;
            }

            case FOREIGN: {
                creator = TProfileCreator.PFC_FOREIGN;
                break;
            }
            // A profile that already existed is stored as PFC_PROFILE_EXISTED_BEFORE_WEFI.
            case PROFILE_PRE_EXISTING: {
                creator = TProfileCreator.PFC_PROFILE_EXISTED_BEFORE_WEFI;
                break;
            }
            default:

                // An unlisted WeFiProfileCreator throws; UNKNOWN is returned only through its own
                // case.
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeFiProfileCreator.", profileCreator.name(), " to TProfileCreator"));
        }

        return creator;
    }

    /**
     * Internal conversion from WeFiCellRoamingType to TCellNetworkType.<br/>
     * Used for internal conversions.
     *
     * @param cellRoamingType WeFiCellRoamingType.
     * @return TCellNetworkType.
     */
    public static TCellNetworkType fromWeFiCellRoamingType(WeFiCellRoamingType cellRoamingType) {
        // The five roaming types map one to one, each keeping its name after a CNT_ prefix.
        TCellNetworkType type = null;

        switch (cellRoamingType) {
            case HOME_NETWORK: {
                type = TCellNetworkType.CNT_HOME_NETWORK;
                break;
            }
            case UNKNOWN: {
                type = TCellNetworkType.CNT_UNKNOWN;
                break;
            }
            case ROAMING_INTERNATIONAL: {
                type = TCellNetworkType.CNT_ROAMING_INTERNATIONAL;
                break;
            }
            case ROAMING_NATIONAL: {
                type = TCellNetworkType.CNT_ROAMING_NATIONAL;
                break;
            }
            // When roaming is known but its kind is not, the value stays separate from plain
            // UNKNOWN as CNT_ROAMING_UNKNOWN_TYPE.
            case ROAMING_UNKNOWN_TYPE: {
                type = TCellNetworkType.CNT_ROAMING_UNKNOWN_TYPE;
                break;
            }
            // Any other WeFiCellRoamingType throws.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeFiCellRoamingType.", cellRoamingType.name(), " to TCellNetworkType"));
        }

        return type;
    }

    /**
     * Internal conversion from WeFiConnectEndReason to TDisconnectReason.<br/>
     * Used for internal conversions.
     *
     * @param reason - WeFiConnectEndReason.
     * @return TDisconnectReason.
     */
    public static TDisconnectReason fromWeFiConnectEndReason(WeFiConnectEndReason reason) {
        // Six listed end reasons become five disconnect reasons, because two of them are merged.
        TDisconnectReason reason1 = null;

        switch (reason) {
            // UNKNOWN and SUCCESS fall through together, so a connection that ended with SUCCESS
            // is recorded as DSR_UNKNOWN.
            case UNKNOWN:
            case SUCCESS:
                reason1 = TDisconnectReason.DSR_UNKNOWN;
                break;
            case MANUAL_DISCONNECT:
                reason1 = TDisconnectReason.DSR_MANUAL_DISCONNECT;
                break;
            case WIFI_DISABLED:
                reason1 = TDisconnectReason.DSR_WIFI_DISABLED;
                break;
            case FOUND_BETTER_QUALITY:
                reason1 = TDisconnectReason.DSR_FOUND_BETTER_QUALITY;
                break;
            case SERVICE_DEGRADATION:
                reason1 = TDisconnectReason.DSR_SERVICE_DEGRADATION;
                break;
            // An unlisted end reason throws instead of being recorded as DSR_UNKNOWN.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeFiConnectEndReason.", reason.name(), " to TDisconnectReason"));
        }

        return reason1;
    }

    /**
     * Internal conversion from TGuiGroup to WeFiGuiGroup.<br/>
     * Used for internal conversions.
     *
     * @param guiGroup - TGuiGroup.
     * @return WeFiGuiGroup.
     */
    public static WeFiGuiGroup fromTGuiGroup(TGuiGroup guiGroup) {
        // Three GUI groups map across with different names on the two sides.
        WeFiGuiGroup group = null;

        switch (guiGroup) {
            case GGP_APPROVED:
                group= WeFiGuiGroup.AP_GUI_GROUP_APPROVED;
                break;
            // The sign-in group is presented to the SDK as the captive group,
            // AP_GUI_GROUP_CAPTIVE.
            case GGP_SIGN_IN:
                group = WeFiGuiGroup.AP_GUI_GROUP_CAPTIVE;
                break;
            case GGP_OTHERS:
                group = WeFiGuiGroup.AP_GUI_GROUP_OTHER;
                break;
            // Any TGuiGroup constant other than the three listed throws.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TGuiGroup.", guiGroup.name(), " to WeFiGuiGroup"));
        }
        return group;
    }

    /**
     * Internal conversion from TUpdateImportance to WeFiUpdateImportance.<br/>
     * Used for internal conversions.
     *
     * @param updateImportance - TUpdateImportance.
     * @return WeFiUpdateImportance.
     */
    public static WeFiUpdateImportance fromTUpdateImportance(TUpdateImportance updateImportance) {
        WeFiUpdateImportance retVal = WeFiUpdateImportance.UPI_NO_UPDATE;

        // The five importance levels keep their names. Each braced case assigns its namesake, so
        // UPI_MARKET gives UPI_MARKET.
        switch (updateImportance) {
            case UPI_NO_UPDATE: {
                retVal =  WeFiUpdateImportance.UPI_NO_UPDATE;
                break;
            }
            case UPI_SILENT: {
                retVal =  WeFiUpdateImportance.UPI_SILENT;
                break;
            }
            case UPI_NON_CRITICAL: {
                retVal =  WeFiUpdateImportance.UPI_NON_CRITICAL;
                break;
            }
            case UPI_CRITICAL: {
                retVal =  WeFiUpdateImportance.UPI_CRITICAL;
                break;
            }
            case UPI_MARKET: {
                retVal =  WeFiUpdateImportance.UPI_MARKET;
                break;
            }

            // An unlisted TUpdateImportance throws rather than being treated as UPI_NO_UPDATE.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TUpdateImportance.", updateImportance.name(), " to WeFiUpdateImportance"));
        }
        return retVal;
    }

    /**
     * Internal conversion from WeFiNotifClickType to TNotifClickType.<br/>
     * Used for internal conversions.
     *
     * @param notifClickType - WeFiNotifClickType.
     * @return TNotifClickType.
     */
    public static TNotifClickType fromWeFiNotifClickType(WeFiNotifClickType notifClickType) {
        // Every listed click type maps to the constant with the same name. The switch must gain a
        // case whenever either enum gains a constant, or the new value throws.
        TNotifClickType type = null;

        switch (notifClickType) {

            // The cases come in pairs for the same event seen while cell connected and while not
            // connected, and each variant keeps its own internal constant.
            case NCT_NOT_CONNECTED: {
                type = TNotifClickType.NCT_NOT_CONNECTED;
                break;
            }
            case NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET: {
                type = TNotifClickType.NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET;
                break;
            }
            case NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED: {
                type = TNotifClickType.NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED;
                break;
            }
            case NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED: {
                type = TNotifClickType.NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED;
                break;
            }
            case NCT_WRONG_CREDENTIALS_WHILE_CELL_CONNECTED: {
                type = TNotifClickType.NCT_WRONG_CREDENTIALS_WHILE_CELL_CONNECTED;
                break;
            }
            case NCT_WRONG_CREDENTIALS_WHILE_NOT_CONNECTED: {
                type = TNotifClickType.NCT_WRONG_CREDENTIALS_WHILE_NOT_CONNECTED;
                break;
            }
            case NCT_CAPTIVE_AVAILABLE_WHILE_CELL_CONNECTED: {
                type = TNotifClickType.NCT_CAPTIVE_AVAILABLE_WHILE_CELL_CONNECTED;
                break;
            }
            case NCT_OPEN_WIFI_AVAILABLE_WHILE_CELL_CONNECTED: {
                type = TNotifClickType.NCT_OPEN_WIFI_AVAILABLE_WHILE_CELL_CONNECTED;
                break;
            }
            case NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED: {
                type = TNotifClickType.NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED;
                break;
            }
            case NCT_OPN_AVAILABLE_WHILE_CELL_CONNECTED: {
                type = TNotifClickType.NCT_OPN_AVAILABLE_WHILE_CELL_CONNECTED;
                break;
            }
            case NCT_OPEN_WIFI_AVAILABLE_WHILE_NOT_CONNECTED: {
                type = TNotifClickType.NCT_OPEN_WIFI_AVAILABLE_WHILE_NOT_CONNECTED;
                break;
            }
            case NCT_CAPTIVE_AVAILABLE_WHILE_NOT_CONNECTED: {
                type = TNotifClickType.NCT_CAPTIVE_AVAILABLE_WHILE_NOT_CONNECTED;
                break;
            }
            case NCT_ACCEPT_TERMS_AVAILABLE_WHILE_NOT_CONNECTED: {
                type = TNotifClickType.NCT_ACCEPT_TERMS_AVAILABLE_WHILE_NOT_CONNECTED;
                break;
            }
            case NCT_OPN_AVAILABLE_WHILE_NOT_CONNECTED: {
                type = TNotifClickType.NCT_OPN_AVAILABLE_WHILE_NOT_CONNECTED;
                break;
            }
            case NCT_SPOC_WHILE_CELL_CONNECTED: {
                type = TNotifClickType.NCT_SPOC_WHILE_CELL_CONNECTED;
                break;
            }
            case NCT_SPOC_WHILE_NOT_CONNECTED: {
                type = TNotifClickType.NCT_SPOC_WHILE_NOT_CONNECTED;
                break;
            }
            case NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_CELL_CONNECTED: {
                type = TNotifClickType.NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_CELL_CONNECTED;
                break;
            }
            case NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_NOT_CONNECTED: {
                type = TNotifClickType.NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_NOT_CONNECTED;
                break;
            }
            case NCT_SPOC_POPUP_DISPLAYED: {
                type = TNotifClickType.NCT_SPOC_POPUP_DISPLAYED;
                break;
            }
            case NCT_CONNECTED_TO_WIFI_WITH_INTERNET: {
                type = TNotifClickType.NCT_CONNECTED_TO_WIFI_WITH_INTERNET;
                break;
            }
            case NCT_CONNECTED_TO_CELLULAR: {
                type = TNotifClickType.NCT_CONNECTED_TO_CELLULAR;
                break;
            }
            case NCT_CONNECTING_TO_WIFI_WHILE_CELL_CONNECTED: {
                type = TNotifClickType.NCT_CONNECTING_TO_WIFI_WHILE_CELL_CONNECTED;
                break;
            }
            case NCT_CONNECTING_TO_WIFI_WHILE_NOT_CONNECTED: {
                type = TNotifClickType.NCT_CONNECTING_TO_WIFI_WHILE_NOT_CONNECTED;
                break;
            }
            case NCT_CONNECTED_TO_WIMAX: {
                type = TNotifClickType.NCT_CONNECTED_TO_WIMAX;
                break;
            }
            case NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET: {
                type = TNotifClickType.NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET;
                break;
            }
            case NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET: {
                type = TNotifClickType.NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET;
                break;
            }
            case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WITHOUT_CREDENTIALS: {
                type = TNotifClickType.NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WITHOUT_CREDENTIALS;
                break;
            }
            case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WRONG_CREDENTIALS: {
                type = TNotifClickType.NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WRONG_CREDENTIALS;
                break;
            }
            case NCT_SAVE_WISPR_CREDENTIALS: {
                type = TNotifClickType.NCT_SAVE_WISPR_CREDENTIALS;
                break;
            }
            case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_AND_HAS_CREDENTIALS_BUT_WISPR_STILL_FAILED: {
                type = TNotifClickType.NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_AND_HAS_CREDENTIALS_BUT_WISPR_STILL_FAILED;
                break;
            }
            // The last two cases, NCT_UGM and NCT_AUTO_UPDATE, are not tied to a connection state
            // and map straight across.
            case NCT_UGM: {
                type = TNotifClickType.NCT_UGM;
                break;
            }
            case NCT_AUTO_UPDATE: {
                type = TNotifClickType.NCT_AUTO_UPDATE;
                break;
            }
            // Any click type missing from the list above throws with its name in the message.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeFiNotifClickType.", notifClickType.name(), " to TNotifClickType"));
        }

        return type;
    }

    /**
     * Internal conversion from WeFiDataConnectionType to TConnType.<br/>
     * Used for internal conversions.
     *
     * @param conType - WeFiDataConnectionType.
     * @return TConnType.
     */
    public static TConnType fromWeFiDataConnectionType(WeFiDataConnectionType conType) {
        // Three SDK connection types are handled, one more than fromTConnType accepts in the
        // reverse direction.
        TConnType type = null;

        switch (conType) {
            case WIFI: {
                type = TConnType.CNT_WIFI;
                break;
            }
            case MOBILE: {
                type = TConnType.CNT_CELL;
                break;
            }
            // WIMAX maps to CNT_WIMAX. fromTConnType has no case for CNT_WIMAX, so converting this
            // result back throws.
            case WIMAX: {
                type = TConnType.CNT_WIMAX;
                break;
            }

            // Any other WeFiDataConnectionType throws.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeFiDataConnectionType.", conType.name(), " to TConnType"));
        }
        return type;
    }

    /**
     * Internal conversion from WeANDSFCellType to TCellSubTech.<br/>
     * Used for internal conversions.
     *
     * @param cellType - WeANDSFCellType.
     * @return TCellSubTech.
     */
    public static TCellSubTech fromWeANDSFCellType(WeANDSFCellType cellType) {
        // The sixteen listed cell types map one to one onto CST_ namesakes, and fromTCellSubTech
        // is the exact reverse.
        TCellSubTech ans = TCellSubTech.CST_UNKNOWN;

        switch (cellType) {
            case UNKNOWN:
                ans = TCellSubTech.CST_UNKNOWN;
                break;
            case GPRS:
                ans = TCellSubTech.CST_GPRS;
                break;
            case EDGE:
                ans = TCellSubTech.CST_EDGE;
                break;
            case UMTS:
                ans = TCellSubTech.CST_UMTS;
                break;
            case CDMA:
                ans = TCellSubTech.CST_CDMA;
                break;
            case EVDO_0:
                ans = TCellSubTech.CST_EVDO_0;
                break;
            case EVDO_A:
                ans = TCellSubTech.CST_EVDO_A;
                break;
            // TYPE_1xRTT keeps its prefix in both enums: it becomes CST_TYPE_1xRTT.
            case TYPE_1xRTT:
                ans = TCellSubTech.CST_TYPE_1xRTT;
                break;
            case HSDPA:
                ans = TCellSubTech.CST_HSDPA;
                break;
            case HSUPA:
                ans = TCellSubTech.CST_HSUPA;
                break;
            case HSPA:
                ans = TCellSubTech.CST_HSPA;
                break;
            case IDEN:
                ans = TCellSubTech.CST_IDEN;
                break;
            case EVDO_B:
                ans = TCellSubTech.CST_EVDO_B;
                break;
            case LTE:
                ans = TCellSubTech.CST_LTE;
                break;
            case EHRPD:
                ans = TCellSubTech.CST_EHRPD;
                break;
            case HSPAP:
                ans = TCellSubTech.CST_HSPAP;
                break;
            // A cell type not listed throws. The result is not left as CST_UNKNOWN.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeANDSFCellType.", cellType.name(), " to TCellSubTech"));
        }

        return ans;
    }

    /**
     * Internal conversion from TCellSubTech to WeANDSFCellType.<br/>
     * Used for internal conversions.
     *
     * @param cellSubTech - TCellSubTech.
     * @return WeANDSFCellType.
     */
    public static WeANDSFCellType fromTCellSubTech(TCellSubTech cellSubTech) {
        // This is the reverse of fromWeANDSFCellType. Traced round trip: CST_LTE gives LTE here,
        // and fromWeANDSFCellType returns CST_LTE.
        WeANDSFCellType type = WeANDSFCellType.UNKNOWN;

        switch (cellSubTech) {
            case CST_UNKNOWN:
                type = WeANDSFCellType.UNKNOWN;
                break;
            case CST_GPRS:
                type = WeANDSFCellType.GPRS;
                break;
            case CST_EDGE:
                type = WeANDSFCellType.EDGE;
                break;
            case CST_UMTS:
                type = WeANDSFCellType.UMTS;
                break;
            case CST_CDMA:
                type = WeANDSFCellType.CDMA;
                break;
            case CST_EVDO_0:
                type = WeANDSFCellType.EVDO_0;
                break;
            case CST_EVDO_A:
                type = WeANDSFCellType.EVDO_A;
                break;
            case CST_TYPE_1xRTT:
                type = WeANDSFCellType.TYPE_1xRTT;
                break;
            case CST_HSDPA:
                type = WeANDSFCellType.HSDPA;
                break;
            case CST_HSUPA:
                type = WeANDSFCellType.HSUPA;
                break;
            case CST_HSPA:
                type = WeANDSFCellType.HSPA;
                break;
            case CST_IDEN:
                type = WeANDSFCellType.IDEN;
                break;
            case CST_EVDO_B:
                type = WeANDSFCellType.EVDO_B;
                break;
            case CST_LTE:
                type = WeANDSFCellType.LTE;
                break;
            case CST_EHRPD:
                type = WeANDSFCellType.EHRPD;
                break;
            case CST_HSPAP:
                type = WeANDSFCellType.HSPAP;
                break;
            // An unlisted TCellSubTech throws, so both cell methods must gain matching cases
            // together.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from TCellSubTech.", cellSubTech.name(), " to WeANDSFCellType"));

        }

        return type;
    }

    /**
     * Internal conversion from WeFiCellPhoneType to TCellTech.<br/>
     * Used for internal conversions.
     *
     * @param weFiCellPhoneType - WeFiCellPhoneType.
     * @return TCellTech.
     */
    public static TCellTech fromWeFiCellPhoneType(WeFiCellPhoneType weFiCellPhoneType) {

        // Three phone types are mapped onto cell technologies.
        TCellTech ans = TCellTech.CTC_UNKNOWN;

        switch (weFiCellPhoneType) {
            // A phone type of NONE is reported as CTC_UNKNOWN, because the internal type is given
            // no separate no-phone value here.
            case NONE:
                ans = TCellTech.CTC_UNKNOWN;
                break;
            case GSM:
                ans = TCellTech.CTC_GSM;
                break;
            case CDMA:
                ans = TCellTech.CTC_CDMA;
                break;
            // Any other WeFiCellPhoneType throws.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from WeFiCellPhoneType.", weFiCellPhoneType.name(), " to TCellTech"));

        }

        return ans;
    }

    /**
     * Internal conversion from VenueLocationType to TLocationType.<br/>
     * Used for internal conversions.
     *
     * @param locationType - VenueLocationType.
     * @return TLocationType.
     */
    public static TLocationType fromVenueLocationType(VenueLocationType locationType) {
        // This is the exact reverse of fromTLocationType for indoor and outdoor.
        TLocationType type = null;

        switch (locationType) {

            case VENUE_INDOOR:
                type = TLocationType.LCT_INDOOR;
                break;
            case VENUE_OUTDOOR:
                type = TLocationType.LCT_OUTDOOR;
                break;

            // A VenueLocationType other than indoor or outdoor throws.
            default:
                throw new UnsupportedOperationException(BaseUtil.buildStr("There is no convertion from VenueLocationType.", locationType.name(), " to TLocationType"));
        }
        return type;
    }

    /**
     * Internal conversion from TrafficMeasurement to Traffic.<br/>
     * Used for internal conversions.
     *
     * @param trafficMeasurement - TrafficMeasurement.
     * @return Traffic, with -1 values when no measurement is given.
     */
    public static Traffic fromTrafficMeasurement(TrafficMeasurement trafficMeasurement) {
        // Both constructor arguments are -1, so a null measurement returns a Traffic holding -1
        // rather than null. Callers can test for -1 to tell that there was no measurement.
        Traffic result = new Traffic(-1L, -1L);
        // Only a present measurement overwrites the -1 values. Both byte counts are copied as they
        // are, with no check on their range.
        if (trafficMeasurement != null) {
            // The received and sent counts go straight into the public mRx and mTx fields, after
            // the object was built with -1 for both.
            result.mRx = trafficMeasurement.getRxBytes();
            result.mTx = trafficMeasurement.getTxBytes();
        }

        return result;
    }

    /**
     * Internal conversion from WeFiApplicationTraffic to ApplicationTraffic.<br/>
     * Used for internal conversions.
     *
     * @param appTraffic - WeFiApplicationTraffic.
     * @return ApplicationTraffic.
     */
    public static ApplicationTraffic fromWeFiApplicationTraffic(com.bratenor.sdk.common.ApplicationTraffic appTraffic) {
        // The SDK class is written with its full name because the simple name ApplicationTraffic
        // already refers to the imported engine class. A null input returns null; otherwise the
        // package, received and sent bytes, and measure time go to ApplicationTraffic.Create in
        // that order.
        return (appTraffic == null) ? null
                : ApplicationTraffic.Create(appTraffic.getPackage(), appTraffic.getRxBytes(), appTraffic.getTxBytes(), appTraffic.getMeasureTimeMillis());
    }

    /**
     * Internal conversion from WiFiState to TWiFiState.<br/>
     * Used for internal conversions.
     *
     * @param wState - WiFiState.
     * @return TWiFiState.
     */
    public static TWiFiState fromWiFiState(WiFiState wState) {
        // EWiFiOff is the result for a null state and for any state with no case below.
        TWiFiState ans = TWiFiState.EWiFiOff;

        // The null check avoids the NullPointerException that a switch on a null enum throws; null
        // is treated as Wi-Fi off.
        if (wState != null) {
            switch (wState) {
                // Six in-between states fall through to EWiFiOn, meaning the radio is on but not
                // connected. For example, DISCONNECTED and UNKNOWN both give EWiFiOn.
                case ASSOCIATING:
                case OBTAINING_IPADDR:
                case DISCONNECTING:
                case DISCONNECTED:
                case ENABLING:
                case UNKNOWN:
                    ans = TWiFiState.EWiFiOn;
                    break;
                // Only CONNECTED gives EWiFiConnected.
                case CONNECTED:
                    ans = TWiFiState.EWiFiConnected;
                    break;
                // Unlike most methods here, an unlisted WiFiState does not throw. The empty
                // default leaves EWiFiOff in place.
                default:
                    break;
            }
        }

        return ans;
    }



}
