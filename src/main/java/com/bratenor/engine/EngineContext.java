/*
 * Shared engine state and services handed to connection modes: the AP list manager, the
 * cross-platform bridge, the location detector, and the engine and OS state. It also holds flag
 * pairs that coordinate measurements, such as whether measurements were done on the current WiFi
 * or cell, whether the first scan arrived after WiFi came on, and whether a bandwidth test or
 * cache download is in progress. Timestamp accessors give the last WiFi enabling, association
 * start and cell wait-for-scan times.
 */
package com.bratenor.engine;

import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridge;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.sdk.common.ApplicationTraffic;
import com.bratenor.sdk.common.WeFiDataConnectionType;

public interface EngineContext {
	ApListManItf apMan();

	CrossPlatformBridge cpBridge();

	void OnProvisionFileChange(String filePath);

	void checkLatency(WeFiDataConnectionType conType);

	BaseConnectionMode prevConnMode();

	BaseConnectionMode currConnMode();

	void setNextConnMode(BaseConnectionMode connMode);

	ConnectedPeersCounter connectedPeersCounter();

	// measurements synchronization	
	long lastMeasurementCall();

	boolean measurementsDoneOnCurrWiFi();

	void setMeasurementsDoneOnCurrWiFi(boolean val);

	boolean measurementsDoneOnCurrCell();

	void setMeasurementsDoneOnCurrCell(boolean val);

	boolean firstScanArrivedAfterWiFiOn();

	void setFirstScanArrivedAfterWiFiOn(boolean val);

	/**
	 * Takes no argument, so it records the time of the call; read it back through
	 * lastWiFiEnablingTime.
	 */
	void setWiFiEnablingTimeNow();

	long lastWiFiEnablingTime();

	/**
	 * Also takes no time value; lastAssociatingStartTime returns what this records.
	 */
	void associatingStarted();

	long lastAssociatingStartTime();

	boolean getBWInProgress();

	void setBWInProgress(boolean bInProgress);

	void readInterfaceTrafficInfo();

	void readApplicationsTrafficInfo();

	ApplicationTraffic[] getAppTrafficData();

	boolean getCommCacheDwnldInPrgrs();

	void setCommCacheDwnldInPrgrs(boolean bInPrgrs);

	void doMeasurements();

	void setCellWaitForScanTimeStamp(long timeStamp);

	long cellWaitForScanTimeStamp();

	void immediateLatencyCheck(WeFiDataConnectionType conType);

	EngineState engineState();

	OSState osState();

	WeFiLocationDetector locationDetector();
}
