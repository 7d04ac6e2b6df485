/*
 * Lists the outcomes an internet test can report internally, from not yet available through
 * internet, captive and WISPr login states to canceled or undetermined.
 */
package com.bratenor.dtct;

public enum TInternalServiceDetectorResult {

    ISDR_RESULT_UNAVAILABLE_YET,
    ISDR_NO_INTERNET,
    ISDR_INTERNET,
    ISDR_CAPTIVE,
    ISDR_WISPR_NEED_CREDENTIALS,
    ISDR_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN,
    ISDR_WISPR_LOGIN_REJECTED,
    ISDR_WISPR_LOGIN_SUCCEEDED,
    ISDR_WISPR_SERVER_ERROR,
    ISDR_CANCELED,
    ISDR_UNDETERMINED;
}
