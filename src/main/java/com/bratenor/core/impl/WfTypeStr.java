/*
 * Turns enum values from several subsystems into short text labels, one static method per enum
 * type, each a switch that assigns a literal and returns it. Many of the methods pad every label,
 * including the fallback, to one fixed width per method, so values printed one after another line
 * up in columns; a few return labels of mixed length. Any constant without its own case falls to
 * the default branch and yields a question mark, padded in the fixed-width methods. Passing null
 * to any enum method throws NullPointerException, because Java dereferences the argument to switch
 * on it. The methods keep no state and can be called in any order.
 */
package com.bratenor.core.impl;

import com.bratenor.cache.type.TCommCacheDownloadResult;
import com.bratenor.core.net.trfc.TTrafficReductionLimits;
import com.bratenor.core.type.TInitMode;
import com.bratenor.core.type.TPreferenceGroup;
import com.bratenor.dtct.TInternalServiceDetectorResult;
import com.bratenor.dtct.wispr.TWisprProxyValues;
import com.bratenor.types.TAffinity;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.TGuiGroup;
import com.bratenor.types.core.TUgmStatus;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TMapType;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;

/**
 * Holds only static methods and no fields, so callers use the class name directly and never need
 * an instance.
 */
public class WfTypeStr {

    /**
     * Labels a cache download outcome with a hyphenated word of varying length, so output from
     * this method does not form fixed-width columns; for example, a blocked download prints as
     * traffic-reduction while a plain failure prints as failure.
     */
    public static String TCommCacheDownloadResult_(TCommCacheDownloadResult cc) {
        String s;
        switch (cc) {
        case CCDR_SUCCESS:
            s = "success";
            break;

        case CCDR_NO_UPDATE_REQUIRED:
            s = "no-update";
            break;

        case CCDR_BLOCKED_BY_TRAFFIC_REDUCTION:
            s = "traffic-reduction";
            break;

        case CCDR_GENERAL_FAILURE:
            s = "failure";
            break;

        // Reached by any constant not matched above; the single question mark here is not padded,
        // in keeping with this method's unpadded labels.
        default:
            s = "?";
            break;
        }
        return s;
    }

    /**
     * Every label is four characters wide, and the fallback keeps that width with three trailing
     * spaces, so 'home' and '?   ' take the same space. The labels 'aprv' and 'othr' are also
     * produced by TGuiGroup_, so the text alone does not tell which enum it came from.
     */
    public static String TPreferenceGroup_(TPreferenceGroup grp) {
        String s;
        switch (grp) {
        case PRG_HOME:
            s = "home";
            break;

        case PRG_APPROVED:
            s = "aprv";
            break;

        case PRG_UNLIKELY:
            s = "ulik";
            break;

        case PRG_INVISIBLE:
            s = "fout";
            break;

        case PRG_OTHERS:
            s = "othr";
            break;

        case PRG_UNSET:
            s = "none";
            break;

        case PRG_MAXIMUM:
            s = "maxm";
            break;

        default:
            s = "?   ";
            break;
        }
        return s;
    }

    /**
     * Uses the same four-character width as TPreferenceGroup_ and reuses two of its labels; only
     * the sign-in case has a label of its own.
     */
    public static String TGuiGroup_(TGuiGroup grp) {
        String s;
        switch (grp) {
        case GGP_APPROVED:
            s = "aprv";
            break;

        case GGP_OTHERS:
            s = "othr";
            break;

        case GGP_SIGN_IN:
            s = "sign";
            break;

        default:
            s = "?   ";
            break;
        }
        return s;
    }

    /**
     * Four-character labels; the case where a profile exists but its creator is unknown becomes
     * 'yes ', padded with one space, while the two known-creator cases receive distinct labels so
     * they can be told apart in output.
     */
    public static String TProfileStatus_(TProfileStatus prf) {
        String s;
        switch (prf) {
        case PFS_UNKNOWN:
            s = "unkn";
            break;

        case PFS_NO_PROFILE:
            s = "none";
            break;

        case PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT:
            s = "yes ";
            break;

        case PFS_HAS_PROFILE_CREATED_BY_WEFI:
            s = "wefi";
            break;

        case PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI:
            s = "extl";
            break;

        default:
            s = "?   ";
            break;
        }
        return s;
    }

    /**
     * Four characters per label; 'home' and 'none' here match the strings TAffinity_ and
     * TPreferenceGroup_ return for their own cases, so the label does not reveal which enum it
     * came from.
     */
    public static String TUserPreference_(TUserPreference prf) {
        String s;
        switch (prf) {
        case UPRF_HOMESPOT:
            s = "home";
            break;

        case UPRF_BLACKLIST:
            s = "deny";
            break;

        case UPRF_NONE:
            s = "none";
            break;

        default:
            s = "?   ";
            break;
        }
        return s;
    }

    /**
     * Four-character labels again, with the home-or-friend case collapsed to 'home'; the padded '?
     * ' fallback preserves alignment for any unlisted constant.
     */
    public static String TAffinity_(TAffinity affinity) {
        String s;
        switch (affinity) {
        case APA_HOME_OR_FRIEND:
            s = "home";
            break;

        case APA_NONE:
            s = "none";
            break;

        case APA_WORKPLACE:
            s = "work";
            break;

        default:
            s = "?   ";
            break;
        }
        return s;
    }

    /**
     * Maps captive login styles to four-letter codes, padding the fallback with three spaces so
     * unlisted types still print four characters wide.
     */
    public static String TCaptiveLoginType_(TCaptiveLoginType t) {
        String s;
        switch (t) {
        case CLT_ACCEPT_TERMS:
            s = "acpt";
            break;
        case CLT_CREDENTIALS:
            s = "cred";
            break;
        case CLT_FORM:
            s = "form";
            break;
        case CLT_UNKNOWN:
            s = "unkn";
            break;

        default:
            s = "?   ";
            break;
        }
        return s;
    }

    /**
     * Only the infrastructure and ad hoc constants have labels; every other value falls to the
     * four-character fallback.
     */
    public static String TBeaconType_(TBeaconType t) {
        String s;
        switch (t) {
        case WF_BEACON_INFRASTRUCTRE:
            s = "infr";
            break;
        case WF_BEACON_AD_HOC:
            s = "adhc";
            break;

        default:
            s = "?   ";
            break;
        }
        return s;
    }

    /**
     * Labels are five characters: shorter names such as WEP and WPA are padded with trailing
     * spaces so they line up with 'plain', 'unkwn' and 'WPA2e'; for example ENC_WEP yields 'WEP  '
     * with two spaces.
     */
    public static String TEncMode_(TEncMode t) {
        String s;
        switch (t) {
        case ENC_NONE:
            s = "plain";
            break;
        case ENC_UNKNOWN:
            s = "unkwn";
            break;
        case ENC_WEP:
            s = "WEP  ";
            break;
        case ENC_WPA:
            s = "WPA  ";
            break;
        case ENC_WPA2:
            s = "WPA2 ";
            break;
        case ENC_WPA2_ENTERPRISE:
            s = "WPA2e";
            break;

        default:
            s = "?    ";
            break;
        }
        return s;
    }

    /**
     * Renders a flag as one character, 'V' for true and '-' for false, so it fits a
     * single-character column; being a primitive, it has no null case.
     */
    public static String boolean_(boolean b) {
        return b ? "V" : "-";
    }

    /**
     * Every label, fallback included, is nine characters; longer words are shortened to fit, as
     * with 'noInternt' and 'srvrError', and shorter ones are padded, as with 'captive  '.
     * TInternalServiceDetectorResult_ uses the same width and several of the same labels.
     */
    public static String TServiceDetectorResult_(TServiceDetectorResult r) {
        String s;
        switch (r) {
        case WF_SERVICE_CAPTIVE:
            s = "captive  ";
            break;
        case WF_SERVICE_INTERNET:
            s = "internet ";
            break;
        case WF_SERVICE_NO_INTERNET:
            s = "noInternt";
            break;
        case WF_SERVICE_CANCELED:
            s = "canceled ";
            break;
        case WF_SERVICE_WISPR_NEED_CREDENTIALS:
            s = "needCreds";
            break;
        case WF_SERVICE_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN:
            s = "needsUser";
            break;
        case WF_SERVICE_WISPR_LOGIN_REJECTED:
            s = "rejected ";
            break;
        case WF_SERVICE_WISPR_SERVER_ERROR:
            s = "srvrError";
            break;
        case WF_SERVICE_NOT_TESTED:
            s = "notTested";
            break;

        default:
            s = "?        ";
            break;
        }
        return s;
    }

    /**
     * Eleven characters per label: 'proxyExists' sets the width, and the others are space-padded
     * to match, such as 'default    ' with four trailing spaces.
     */
    public static String TWisprProxyValues_(TWisprProxyValues r) {
        String s;
        switch (r) {
        case WSP_DEFAULT:
            s = "default    ";
            break;
        case WSP_NO_PROXY:
            s = "noProxy    ";
            break;
        case WSP_PROXY_EXISTS:
            s = "proxyExists";
            break;

        default:
            s = "?          ";
            break;
        }
        return s;
    }

    /**
     * Also nine characters wide, so its output aligns with TServiceDetectorResult_; it shares
     * labels like 'needCreds' and 'srvrError' but writes the no-internet case as 'no_inet  '
     * rather than 'noInternt', so searching text from both methods needs both spellings.
     */
    public static String TInternalServiceDetectorResult_(TInternalServiceDetectorResult r) {
        String s;
        switch (r) {
        case ISDR_CAPTIVE:
            s = "captive  ";
            break;
        case ISDR_INTERNET:
            s = "internet ";
            break;
        case ISDR_NO_INTERNET:
            s = "no_inet  ";
            break;
        case ISDR_CANCELED:
            s = "canceled ";
            break;
        case ISDR_UNDETERMINED:
            s = "undetrmnd";
            break;
        case ISDR_WISPR_LOGIN_REJECTED:
            s = "rejected ";
            break;
        case ISDR_WISPR_LOGIN_SUCCEEDED:
            s = "login_ok ";
            break;
        case ISDR_WISPR_NEED_CREDENTIALS:
            s = "needCreds";
            break;
        case ISDR_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN:
            s = "needsUser";
            break;
        case ISDR_WISPR_SERVER_ERROR:
            s = "srvrError";
            break;
        case ISDR_RESULT_UNAVAILABLE_YET:
            s = "unvailYet";
            break;

        default:
            s = "?        ";
            break;
        }
        return s;
    }

    /**
     * Four-character codes for mapping sources; 'mml ' carries a trailing space to reach the
     * width, and the four-character fallback keeps unlisted constants aligned.
     */
    public static String TMapType_(TMapType t) {
        String s;
        switch (t) {
        case MPT_AUTO_MAP:
            s = "auto";
            break;
        case MPT_AUTO_MAP_BY_LBS_CLASSIFICATION:
            s = "albs";
            break;
        case MPT_CELL_LOCATION:
            s = "cell";
            break;
        case MPT_GPS_BACKBONE:
            s = "gpsb";
            break;
        case MPT_LBS_CLASSIFICATION:
            s = "mlbs";
            break;
        case MPT_MML:
            s = "mml ";
            break;
        case MPT_NOT_MAPPED:
            s = "none";
            break;
        case MPT_PARTNER:
            s = "prtr";
            break;
        case MPT_USE_RSPECIFIED_ADDRESS:
            s = "addr";
            break;

        default:
            s = "?   ";
            break;
        }
        return s;
    }

    /**
     * Three-character labels: 'bat' for the device battery and 'ext' for an external source, with
     * a padded '?  ' fallback.
     */
    public static String TPowerSupply_(TPowerSupply t) {
        String s;
        switch (t) {
        case PWS_DEVICE_BATTERY:
            s = "bat";
            break;
        case PWS_EXTERNAL_SOURCE:
            s = "ext";
            break;

        default:
            s = "?  ";
            break;
        }
        return s;
    }

    /**
     * Pads 'on' to 'on ' so it is as wide as 'off'; the fallback is three characters too.
     */
    public static String TScreenState_(TScreenState t) {
        String s;
        switch (t) {
        case SST_SCREEN_OFF:
            s = "off";
            break;
        case SST_SCREEN_ON:
            s = "on ";
            break;

        default:
            s = "?  ";
            break;
        }
        return s;
    }
    
    /**
     * Unlike most methods here, labels are not padded: 'locked' has six characters and 'unlocked'
     * eight, and the fallback is a bare question mark.
     */
    public static String TScreenLock_(TScreenLock t) {
        String s;
        switch (t) {
        case SLK_SCREEN_LOCKED:
            s = "locked";
            break;
        case SLK_SCREEN_UNLOCKED:
            s = "unlocked";
            break;

        default:
            s = "?";
            break;
        }
        return s;
    }

    

    /**
     * Same three-character on/off scheme as TScreenState_ and TWiFiCardState_, so all three
     * produce identical text for their matching states.
     */
    public static String TCellCardState_(TCellCardState t) {
        String s;
        switch (t) {
        case CCS_SWITCHED_OFF:
            s = "off";
            break;
        case CCS_SWITCHED_ON:
            s = "on ";
            break;

        default:
            s = "?  ";
            break;
        }
        return s;
    }
    
    /**
     * Returns readable phrases of differing lengths, one containing a space, with an unpadded
     * question mark as fallback, so output is not column-aligned.
     */
    public static String TBatteryChargingState_(TBatteryChargingState t) {
        String s;
        switch (t) {
        case BCH_CHARGING:
            s = "charging";
            break;
        case BCH_NOT_CHARGING:
            s = "not charging";
            break;  
        case BCH_UNKNOWN:
            s = "unknown";
            break;

        default:
            s = "?";
            break;
        }
        return s;
    }
    
    /**
     * Connection modes become unpadded words of four to seven letters, so 'auto' and 'monitor'
     * take different widths.
     */
    public static String TConnMode_(TConnMode t) {
        String s;
        switch (t) {
        case WCM_AUTOMATIC:
            s = "auto";
            break;
        case WCM_MANUAL:
            s = "manual";
            break;           
        case WCM_MONITOR_MODE:
            s = "monitor";
            break;   

        default:
            s = "?";
            break;
        }
        return s;
    }

    /**
     * Three-character labels, identical to those of TCellCardState_ for switched-on and
     * switched-off.
     */
    public static String TWiFiCardState_(TWiFiCardState t) {
        String s;
        switch (t) {
        case WCD_SWITCHED_OFF:
            s = "off";
            break;
        case WCD_SWITCHED_ON:
            s = "on ";
            break;

        default:
            s = "?  ";
            break;
        }
        return s;
    }

    /**
     * Twelve characters per label: 'home_network', 'roamInterntl' and 'roamNational' fill the
     * width exactly, while 'roamUnknown ' and 'unknown     ' are padded with one and five spaces.
     */
    public static String TCellNetworkType_(TCellNetworkType t) {
        String s;
        switch (t) {
        case CNT_HOME_NETWORK:
            s = "home_network";
            break;
        case CNT_ROAMING_INTERNATIONAL:
            s = "roamInterntl";
            break;
        case CNT_ROAMING_NATIONAL:
            s = "roamNational";
            break;
        case CNT_ROAMING_UNKNOWN_TYPE:
            s = "roamUnknown ";
            break;
        case CNT_UNKNOWN:
            s = "unknown     ";
            break;

        default:
            s = "?           ";
            break;
        }
        return s;
    }

    /**
     * Eight characters wide: 'normal' gets two trailing spaces to match 'airplane', and the
     * fallback is padded to eight as well.
     */
    public static String TDeviceOperationMode_(TDeviceOperationMode t) {
        String s;
        switch (t) {
        case DOM_AIRPLANE_MODE:
            s = "airplane";
            break;
        case DOM_NORMAL_MODE:
            s = "normal  ";
            break;

        default:
            s = "?       ";
            break;
        }
        return s;
    }

    /**
     * Unpadded phrases; the first-run case produces a multi-word phrase several times longer than
     * the others.
     */
    public static String TInitMode_(TInitMode t) {
        String s;
        switch (t) {
        case INM_FIRST_RUN_AFTER_INSTALL:
            s = "first after installation";
            break;
        case INM_REGULAR:
            s = "normal";
            break;
        case INM_AUTO_RESTART:
            s = "restart";
            break;

        default:
            s = "?";
            break;
        }
        return s;
    }

    /**
     * Nineteen characters per label; the do-not-connect label is padded with underscores rather
     * than spaces to reach the width of the PEAP label, while the fallback uses a question mark
     * followed by spaces.
     */
    public static String TWpaAuthType_(TWpaAuthType t) {
        String s;
        switch (t) {
        case WAT_PEAPv0_EAP_MSCHAPv2:
            s = "PEAPv0_EAP_MSCHAPv2";
            break;
        case WAT_DONT_CONNECT:
            s = "Do_not_connect_____";
            break;

        default:
            s = "?                  ";
            break;
        }
        return s;
    }

    /**
     * Five-character codes; 'none ' takes one trailing space, and the fallback is five question
     * marks rather than a space-padded mark, which still keeps the width at five.
     */
    public static String TOperatorType_(TOpnOperatorType t) {
        String s;
        switch (t) {
        case OPN_COMPETITOR:
            s = "compt";
            break;
        case OPN_CORPORATE:
            s = "corpr";
            break;
        case OPN_OPERATOR:
            s = "oprtr";
            break;
        case OPN_PARTNER:
            s = "prtnr";
            break;
        case OPN_NONE:
            s = "none ";
            break;
        case OPN_NATIONAL_ROAMING:
            s = "natio";
            break;
        case OPN_INTERNATIONAL_ROAMING:
            s = "inter";
            break;
        case OPN_CONGESTED_____USED_ONLY_FOR_SUMMER_2012_DEMO:
            s = "cngst";
            break;

        default:
            s = "?????";
            break;
        }
        return s;
    }

    /**
     * Labels end in '-c' for the cellular limits and '-w' for the Wi-Fi limits, with the packet
     * limits written as 'server'; for example TRL_PACKET_LIMIT_WIFI yields 'server-w'. Lengths
     * vary and the fallback is unpadded.
     */
    public static String TTrafficReductionLimits_(TTrafficReductionLimits l) {
        String s;
        switch (l) {
        case TRL_BW_LIMIT_CELL:
            s = "bw-c";
            break;
        case TRL_PACKET_LIMIT_CELL:
            s = "server-c";
            break;
        case TRL_CACHE_FILE_LIMIT_CELL:
            s = "cache-c";
            break;
        case TRL_BEHAVIOR_LIMIT_CELL:
            s = "behave-c";
            break;
        case TRL_BW_LIMIT_WIFI:
            s = "bw-w";
            break;
        case TRL_PACKET_LIMIT_WIFI:
            s = "server-w";
            break;
        case TRL_CACHE_FILE_LIMIT_WIFI:
            s = "cache-w";
            break;

        default:
            s = "?";
            break;
        }
        return s;
    }

    /**
     * Produces full readable phrases rather than codes, varying widely in length, so the result
     * suits free-text output rather than columns; many phrases end with the connection state at
     * the time, such as 'while cell connected' or 'while not connected'.
     */
    public static String TNotifClickType_(TNotifClickType t) {
        String s;
        switch (t) {
        case NCT_CAPTIVE_AVAILABLE_WHILE_CELL_CONNECTED:
            s = "captive while cell connected";
            break;
        case NCT_CONNECTED_TO_CELLULAR:
            s = "cell connected";
            break; 
        case NCT_CAPTIVE_AVAILABLE_WHILE_NOT_CONNECTED:
            s = "captive while not connected";
            break; 
        case NCT_CONNECTED_TO_WIFI_WITH_INTERNET:
            s = "wifi with internet";
            break; 
        case NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET:
            s = "manual captive, no inet";
            break; 
        case NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET:
            s = "manual open, no inet";
            break; 
        case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_AND_HAS_CREDENTIALS_BUT_WISPR_STILL_FAILED:
            s = "manual wispr, has creds but general failure";
            break; 
        case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WITHOUT_CREDENTIALS:
            s = "manual wispr, no creds";
            break; 
        case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WRONG_CREDENTIALS:
            s = "manual wispr, wrong creds";
            break; 
        case NCT_NOT_CONNECTED:
            s = "not connected";
            break;   
        case NCT_OPEN_WIFI_AVAILABLE_WHILE_CELL_CONNECTED:
            s = "open while cell connected";
            break;   
        case NCT_OPEN_WIFI_AVAILABLE_WHILE_NOT_CONNECTED:
            s = "open while not connected";
            break;   
        case NCT_OPN_AVAILABLE_WHILE_CELL_CONNECTED:
            s = "OPN while cell connected";
            break;   
        case NCT_OPN_AVAILABLE_WHILE_NOT_CONNECTED:
            s = "OPN while not connected";
            break;   
        case NCT_SPOC_WHILE_CELL_CONNECTED:
            s = "SPOC while cell connected";
            break;   
        case NCT_SPOC_WHILE_NOT_CONNECTED:
            s = "SPOC while not connected";
            break;   
        case NCT_UGM:
            s = "UGM";
            break;   
        case NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED:
            s = "wakeup off while cell connected";
            break;   
        case NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET:
            s = "wakeup off while no inet";
            break;   
        case NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED:
            s = "wakeup off while wifi connected";
            break;   
        case NCT_WRONG_CREDENTIALS_WHILE_CELL_CONNECTED:
            s = "wrong creds while cell connected";
            break;   
        case NCT_WRONG_CREDENTIALS_WHILE_NOT_CONNECTED:
            s = "wrong creds while not connected";
            break;   
        case NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED:
            s = "accept terms while cell connected";
            break;   
        case NCT_ACCEPT_TERMS_AVAILABLE_WHILE_NOT_CONNECTED:
            s = "accept terms while not connected";
            break;   
        case NCT_AUTO_UPDATE:
            s = "auto update";
            break;   
        case NCT_CONNECTED_TO_WIMAX:
            s = "connected to wimax";
            break;   
        case NCT_CONNECTING_TO_WIFI_WHILE_CELL_CONNECTED:
            s = "connecting to wifi while cell connected";
            break;   
        case NCT_CONNECTING_TO_WIFI_WHILE_NOT_CONNECTED:
            s = "connecting to wifi while not connected";
            break;   
        case NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_CELL_CONNECTED:
            s = "SPOC popup connect pressed while cell connected";
            break;   
        case NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_NOT_CONNECTED:
            s = "SPOC popup connect pressed while not connected";
            break;   
        case NCT_SPOC_POPUP_DISPLAYED:
            s = "SPOC popup displayed";
            break;   
 
        default:
            s = "?";
            break;
        }
        return s;
    }

    /**
     * Three-character labels centred with spaces: ' V ' for allowed and ' X ' for not allowed,
     * 'n/a' while the status is not yet known, and ' ? ' for any other constant.
     */
    public static String TUgmStatus_(TUgmStatus status) {
        String s;
        switch (status) {
        case UGMS_ALLOWED:
            s = " V ";
            break;
        case UGMS_NOT_ALLOWED:
            s = " X ";
            break;
        case UGMS_UNKNOWN_YET:
            s = "n/a";
            break;
        default:
            s = " ? ";
            break;
        }
        return s;
    }
}
