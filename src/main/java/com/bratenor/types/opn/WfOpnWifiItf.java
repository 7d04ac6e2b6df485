package com.bratenor.types.opn;

import com.bratenor.types.enc.TWpaAuthType;

public interface WfOpnWifiItf extends WfOpnBaseItf
{
    // realm ID
    String GetRealmId();
		
    // WPA authentication type
    TWpaAuthType GetWpaAuthType();

    // free text that describes the operator
    String GetDisplayName();
		
    // Indicates whether the operator requires accepting terms of use.
    boolean IsAcceptTermsRequired();

    // indication of automatic connection
    boolean IsAutoConnect();
	
    // indication of WISPr automatic login
    boolean IsWisprAutoLogin();

    /**
     * Declared here and not in WfOpnBaseItf, so only Wi-Fi operators expose copying through these
     * interfaces.
     */
    WfOpnWifiItf Clone();
}
