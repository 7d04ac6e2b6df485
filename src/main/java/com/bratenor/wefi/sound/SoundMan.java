/*
 * Plays a connection sound when a WiFi state event reports Internet access. Of all the callbacks
 * this listener receives, only onWiFiStateChanged does anything: it checks the play-sound setting,
 * then the reported WiFi state, and passes the CONNECTION sound to the injected SoundManagerItf.
 * Every other callback is empty. getType reports the listener as SOUND_MAN.
 */
package com.bratenor.wefi.sound;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.List;

/***
 * Event listener that plays a sound when the WiFi connection reaches the Internet
 */
public class SoundMan implements WeFiEventsLstnr
{
	/**
	 * Player supplied by the constructor. Every sound this listener plays goes through it, and it
	 * is never replaced afterwards.
	 */
	private SoundManagerItf	m_soundMan = null;
	
	/**
	 * Keeps the given player for onWiFiStateChanged to use, so the caller decides which
	 * SoundManagerItf implementation makes the sound.
	 */
	public SoundMan(SoundManagerItf soundMngr)
	{
		m_soundMan = soundMngr;
	}

	/**
	 * Initialisation, init failure and scan results need no action here, because sound depends
	 * only on WiFi state changes.
	 */
	@Override
	public void init(WeFiExtendedState currState) {  }

	@Override
	public void initFailed(WeFiEventsInitFailedReason failedReason, String failedDescription) {  }

	@Override
	public void onScanReceived(WeFiExtendedState newState) {  }

	@Override
	public void onWiFiStateChanged(WeFiExtendedState newState)
	{
		// The user setting is checked first, so when sound is turned off the new state is never
		// looked at.
		if( SingleWeFiApp.settingChanger().playSound() )
		{
			// A null state is ignored rather than treated as disconnected.
			if( null != newState )
			{
				WeFiWiFiState conState = newState.getWiFiState();
				// equals is called on the constant, so a null WiFi state just fails the match
				// instead of throwing.
				if (WeFiWiFiState.INTERNET.equals(conState))
				{
					// No previous state is kept, so each WiFi state event that reports INTERNET
					// plays the sound again, not only the first change into that state.
					m_soundMan.play(SoundManager.Sound.CONNECTION);
				}
			}
		}
	}

	@Override
	public void onServerStateChanged(WeFiExtendedState newState) {}

	@Override
	public void onQuit(WeFiExtendedState newState) {  }

	@Override
	public void onConnectionModeChanged(WeFiExtendedState newState) {  }

	@Override
	public void onCellPhoneTypeChanged(WeFiExtendedState newState) {  }

	@Override
	public void onCellTypeChanged(WeFiExtendedState newState) {  }

	@Override
	public void onCellDataStateChanged(WeFiExtendedState newState) {  }

	@Override
	public void onCellDataActivityChanged(WeFiExtendedState newState) { }

	@Override
	public void onScreenStateChanged(WeFiExtendedState newState) {  }

	@Override
	public void onServerConnectResult(WeFiExtendedState newState, boolean isSuccess) {  }

	@Override
	public void onCellServiceStateChanged(WeFiExtendedState newState) {  }

	@Override
	public void onAirplaneModeChanged(WeFiExtendedState state) {  }

	@Override
	public WeFiEventsLstnrType getType() {
		// Returning the listener type is the one piece of work here besides the sound; every
		// callback from here down is empty.
		return WeFiEventsLstnrType.SOUND_MAN;
	}

	/**
	 * Location and cell identity changes do not affect the sound.
	 */
	@Override
	public void onNewLocationFoundEvent(WeFiExtendedState state) {  }

	@Override
	public void onCellIdChangedEvent(WeFiExtendedState state) {  }

	@Override
	public void onCellLacChangedEvent(WeFiExtendedState state) {  }

	@Override
	public void onCellSidChangedEvent(WeFiExtendedState state) {  }

	@Override
	public void onCellSignalStrengthChanged(WeFiExtendedState state) {  }

	@Override
	public void onConnectedPeersResult(WeFiExtendedState state) {  }

	@Override
	public void onLatencyMeasurementResult(WeFiExtendedState state, WeFiDataConnectionType conType) {  }

	@Override
	public void onFirstRunAfterCrash(WeFiExtendedState mState) {  }

	@Override
	public void onMeasurement(WeFiExtendedState mState, WeFiDataConnectionType mMeasuredInterface) {  }

	/**
	 * Update, settings, battery and profile events are ignored as well.
	 */
	@Override
	public void onSoftwareUpdateReady(String fullPath , WeFiUpdateImportance importance, long version, String title, String description, int sizeInBytes) {  }

	@Override
	public void onSettingsChange(WeFiExtendedState newState, SettingsProperties property, WeFiSettingsData data) {  }

	@Override
	public void onDataAvailableChanged(WeFiExtendedState state) {	}

	@Override
	public void onBatteryStateChanged(WeFiExtendedState state) {
	}

	@Override
	public void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] changedProfiles)  {}

	@Override
	public void onWiMaxtateChanged(WeFiExtendedState state) {}

	@Override
	public void onApAffinityChanged(WeFiExtendedState state, WeFiApAffinity newAffinity) {}

	@Override
	public void onStatisticEventSent(WeFiStatEventsITF statEvent,
			WeFiExtendedState state) {

	}

	/**
	 * Callbacks for cache downloads and server queries, which carry no WeFiExtendedState, are
	 * ignored too.
	 */
	@Override
	public void onCommCacheDowloadStart(){}

	@Override
	public void onCommCacheAllDowloadComplete(WeANDSFCacheDownloadResult res){}
	
	@Override
	public void CommCache_OnDowloadComplete(String fileName, String fullPath, String httpResultStr) {}

	@Override
	public void onUGMUpdateFinished(WeFiExtendedState arg0) {}
	
	@Override
	public void onRealmListUpdate(List<WeFiOpnRealmInfo> arg0) {}

	@Override
	public void onSearchResponse(List<WeANDSFSearchResponse> networks) {}

	@Override
	public void onGetWeFiTechState(String weFiState) {}

	@Override
	public void onGetSessions(String sessions) {}

	@Override
	public void onGetFileList(List<String> fileList) {}

	@Override
	public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {}

	/**
	 * Traffic measurements play no sound.
	 */
	@Override
	public void onAppTrafficMeasurement(WeFiExtendedState m_state) {}
}
