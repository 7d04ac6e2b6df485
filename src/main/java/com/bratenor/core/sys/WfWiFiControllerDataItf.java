/*
 * Exposes the Wi-Fi card state together with separate switch-off and switch-on data objects.
 */
package com.bratenor.core.sys;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.sys.TWiFiCardState;

public interface WfWiFiControllerDataItf extends WfUnknownItf
{
    TWiFiCardState WiFiCardState();
    
    WfWiFiSwitchOffDataItf GetSwitchOffData();

    WfWiFiSwitchOnDataItf GetSwitchOnData();
 }
