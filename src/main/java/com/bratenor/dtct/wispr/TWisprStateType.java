/*
 * Lists WISPr session states as plain constants with no fields: shared states, then WISPr 2.0 PAP
 * and EAP login, polling, active and logoff states, then WISPr 1.0 states. Declaration order fixes
 * each ordinal, so reordering changes ordinal() and compareTo results.
 */
package com.bratenor.dtct.wispr;

public enum TWisprStateType
{
    WF_WSP_NONE,
    WF_WSP_NO_WISPR_LOGGED_IN, //no active WISPr session, not logged in
    WF_WSP_ERROR_TERMINATION,
    WF_WSP_DISCONNECTED_INITIAL,
    WF_WSP_DISCOVERY,
    WF_WSP_PROXY,
    WF_WSP_VERSION_SELECTION,
    
    //WISPr 2.0: Common states
    WF_WSP2_PAP_LOGIN_AVAILABLE,
    WF_WSP2_EAP_LOGIN_AVAILABLE,

    //WISPr 2.0: login states
    WF_WSP2_PAP_LOGIN,
    WF_WSP2_EAP_LOGIN,
    WF_WSP2_ABORT_LOGIN,
    WF_WSP2_PAP_POLL_WAIT,
    WF_WSP2_EAP_POLL_WAIT,
    WF_WSP2_PAP_POLLING,
    WF_WSP2_EAP_POLLING,
    WF_WSP2_EAP_CHALLENGE,
    WF_WSP2_ACTIVE,
    WF_WSP2_STATUS_QUERY,
    WF_WSP2_LOGOFF,
    /**
     * Declared at the end of the WISPr 2.0 group and before the WISPr 1.0 group, despite its
     * WF_WSP_ prefix.
     */
    WF_WSP_DISCONNECTED_TERMINAL, 

    //WISPr 1.0: states
    WF_WSP1_LOGIN_AVAILABLE,
    WF_WSP1_LOGIN,
    WF_WSP1_POLL_WAIT,
    WF_WSP1_POLLING,
    WF_WSP1_ACTIVE,
}
