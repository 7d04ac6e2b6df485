/*
 * Adds switch-off inputs to the common switch data: connection, location, grace and screen-on
 * seconds, availability flags.
 */
package com.bratenor.core.sys;

import java.util.ArrayList;

public interface WfWiFiSwitchOffDataItf extends WfWiFiSwitchDataItf
{
	boolean IsConnectedToWiFi();

	boolean LocationForbidsSwitchOff();

	long GraceSecondsSinceExhausted();

	long SecondsInScreenOnAfterWiFiOptionsExhausted();

	boolean SpocAvailable();

	boolean ExternalProfileAvailable();

	/**
	 * Takes two lists, restrictions and reasons, alongside the decision it returns.
	 */
	boolean ShouldSwitchOff(ArrayList<WfWiFiSwitchRestrictionItf> restrictions, ArrayList<WfWiFiSwitchReasonItf> reasons);
}
