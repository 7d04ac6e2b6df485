/*
 * Declares what the engine needs from an access point list manager. It covers reading the current
 * list and the active access point, and feeding in connection, association, DHCP and scan
 * outcomes. It also covers recording user choices and credentials, and removing or marking
 * entries. Several of the setters return a boolean result.
 */
package com.bratenor.engine.logic;

import com.bratenor.engine.EngineState;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TMapType;

import java.util.ArrayList;
import java.util.List;

public interface ApListManItf
{
	public ArrayList<AccessPointItf> apList();

	public void updateActiveAp(OSState osState, EngineState state);

	public boolean SetPremiumCredentials(String providerName,String userName,String password);

	public void SetInvalidRssiParams(int maxRepeats,int maxMilliSec);
	
	public void SetDisconnected();

	public void setWifiDisconnected(WiFiState wifiState);

	public void SetAssociateResult(AccessPointItf ap, boolean success);

	public void SetDhcpResult(AccessPointItf ap, boolean success);

	public void onScanChanged();

	/**
	 * Disclaimer and preference setters identify an entry by its Bssid, the same key that
	 * findAPInList uses for lookup.
	 */
	public boolean SetNonPublicDisclaimerResponse(Bssid bssid, boolean isAccepted);

	public boolean SetPremiumDisclaimerResponse(Bssid bssid, boolean accept);

	public boolean SetUserPreference(Bssid bssid, TUserPreference preference);

	public AccessPointItf findAPInList(Bssid bssid);

	public ArrayList<BeaconItf> readScanResults();

	public void setUgmCategory(WeFiAPInfo apInfo, WeANDSFApCategories ugmCategory);

	public void setAffinity(WeFiAPInfo apInfo, WeFiApAffinity value);

	public void setFilterScanList(List<WeFiAPInfo> apInfos);

	/**
	 * One of two forgetAP overloads; this one identifies the entry by SDK AP info, and the other
	 * by an access point object.
	 */
	public boolean forgetAP(WeFiAPInfo apInfo);

	public void RestartIteration(String reason);

	public AccessPointItf activeAp();

	public void initiatingWifiConnection(BeaconItf ap);

	public boolean forgetAP(AccessPointItf acessPoint);

	public void markAsAbandoned(AccessPointItf ap);

	public long cnrId();

	public boolean SetClientMapping(double lat, double lng, TMapType mapType);

	public void updateApState(Bssid bssidObj,TUserPreference pref);

}
