package com.bratenor.uxt;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;

import java.util.ArrayList;

/**
 * Receives connectivity, traffic, signal, configuration and counter events. Connect and
 * tech-change events carry their time and location id.
 */
public interface WfUxtItf extends WfUnknownItf {
	void Activate_CALLSBACK();
	void Deactivate();
	void OnTimePolling();
	void OnWifiConnected(AccessPointItf ap, long ssid, long time, long locationId);
	void OnWifiDisconnected(long ssid);
	void OnCellConnected(WfCellItf cell, int techType, long ssid, long time, long locationId);
	void OnCellDisconnected(long ssid);
	void OnCellTechChange(WfCellItf cell, int techType, long ssid, long time, long locationId);
	void OnWifiTraffic(long bytes, long packets, long speed);
	void OnCellTraffic(long bytes, long packets, long speed);
	void OnWifiRssiChanged(long newRssi, byte numSegments);
	void OnCellRssiChanged(long newRssi, byte numSegments);
	void OnConfigParamsChange();
	void OnUeidAvailabilityChance();
	void OnApplicationTraffic(long time, ArrayList<ApplicationTraffic> appTraffic);
	long OnCustomCounterOperation(long time, String counterGroupName, String LocaleKey, TCounterOperation operation, long value);

}
