/*
 * Callbacks a GUI component implements to receive engine events. GuiEventsHandler calls them from
 * its handler thread, one event per call, for each registered listener, and drops any listener
 * whose call throws IllegalStateException.
 */
package com.bratenor.ui.base.event;

import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;

import java.util.List;

public interface GuiListener {

	/**
	 * Called directly on registration when a state exists; otherwise called after the engine
	 * initialises.
	 */
	void init(WeFiExtendedState state );

    void initFailed(WeFiEventsInitFailedReason failedReason, String failedDescription);

    /**
     * After quit, the listener is removed and must register again to receive events.
     */
    void quit();

    void serverStateChanged(WeFiExtendedState state);

    void scanUpdated(WeFiExtendedState state);

    void onUGMUpdateFinished(WeFiExtendedState state);

    void connectionModeChanged(WeFiExtendedState state);

    void wifiStateChanged(WeFiExtendedState state);

    void onRealmListUpdate(List<WeFiOpnRealmInfo> realmList);

    void onSettingsChange(WeFiExtendedState state, SettingsProperties property, WeFiSettingsData data);

	void onSearchResponse(List<WeANDSFSearchResponse> list);

    void onGetWeFiTechState(String str);

    void onGetSessionsList(String str);

    void onGetFileList(List<String> list);

    void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles);

}
