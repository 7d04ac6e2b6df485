/*
 * Declares operations beyond those inherited from WeFiCmds: mock cell location, file listing and
 * opening, JSON state dumps, settings, network prioritization and search, custom counters, cache
 * update time and the saved Wi-Fi configuration list.
 */
package com.bratenor.engine;

import android.net.wifi.WifiConfiguration;

import com.bratenor.infra.WeFiCmds;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFCounterOperation;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiSettingsData;

import java.util.List;

public interface ServiceCmds extends WeFiCmds {
	void setMockCellLocation(WeFiLocation cellLocation);

	List<String> getFileList();

	void openFile(String fileName);

	String getWeFiTechStateAsJson();

	String getMeasurementsAsJson();

	void setProperty(SettingsProperties key, WeFiSettingsData value);

	List<WeANDSFNetworkInfo> prioritizeNetworks(List<WeANDSFNetworkInfo> weANDSFNetworkArray);

	/**
	 * Declares a checked Exception, so every caller must catch or propagate it.
	 */
	List<WeANDSFSearchResponse> findWifi(WeANDSFSearchFilter searchFilter) throws Exception;

	long updateCustomCounter(String counterGroup, String counterName, WeANDSFCounterOperation operation, long counterValue);

	WeANDSFSearchResponse retrieveNetworkInfo(WeANDSFWifiInfoRequest req);

	long getLastCacheUpdateTime();

	/**
	 * Returns the List<WifiConfiguration> type that ProfilesTracker.init and getChangedProfiles
	 * take.
	 */
	List<WifiConfiguration> getProfilesList();
}
