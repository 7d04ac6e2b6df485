/*
 * Sends one SDK client the device's saved Wi-Fi configurations, each tagged with its encryption
 * mode and with whether its profile status marks it as created by WeFi. activate takes the raw
 * list from the service commands and asks the OS Wi-Fi command object for each profile's details.
 * It wraps the results in a single WeFiWifiConfiguration and passes that to onGetProfileList. The
 * overrides name the matching callback flag and refuse a null callback.
 */
package com.bratenor.engine.sdk.callback;

import android.net.wifi.WifiConfiguration;
import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiWifiConfiguration;
import com.bratenor.types.hes.TProfileStatus;

import java.util.ArrayList;
import java.util.List;

public class GetProfileListAction extends BroadcastRunnable {

	public GetProfileListAction(SdkClientsSmartCollection clntsColl) {
		super(clntsColl);
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId)
			throws RemoteException {
		// get profiles list and send ...
		List<WifiConfiguration> profileList = ((ServiceCmds) SingleWeFiApp
				.getInstance().cmds()).getProfilesList();
		WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
		List<WeFiDetailedWiFiConf> detailedProfList = new ArrayList<WeFiDetailedWiFiConf>();
		// Output keeps the order returned by getProfilesList; an empty list still produces one
		// callback carrying an empty configuration.
		for (WifiConfiguration wifiConf : profileList) {
			// The encryption mode is carried as its toString text, not as the mode object itself.
			String enc = wifiCmds.getWifiConfigurationEncMode(wifiConf)
					.toString();
			TProfileStatus createdBy = wifiCmds.getProfileStatus(wifiConf);
			// Only PFS_HAS_PROFILE_CREATED_BY_WEFI gives true; every other status gives false.
			boolean createdByWeFi = createdBy
					.equals(TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI);
			WeFiDetailedWiFiConf toAdd = new WeFiDetailedWiFiConf(wifiConf,
					enc, createdByWeFi);
			detailedProfList.add(toAdd);

		}
		WeFiWifiConfiguration prof = new WeFiWifiConfiguration(detailedProfList);

		clnt.callback().onGetProfileList(prof);

	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onGetProfileListResponse;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false; // you can only do that if you produce some output...

	}

}
