/*
 * Event sink for the UXT component, which callers drive with lifecycle calls (activate,
 * deactivate, periodic polling) and per-event methods. Most event methods take a time value, while
 * activation, polling and configuration notices carry none.
 */
package com.bratenor.uxt;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;

import java.util.ArrayList;

/**
 * Receives connectivity, traffic, signal, configuration and counter events. Connect and
 * tech-change events carry the rx/tx byte counters and their time.
 */
public interface WfUxtItf extends WfUnknownItf {
	void Activate_CALLSBACK();
	void Deactivate();
	void OnTimePolling();
	void OnWifiConnected(AccessPointItf ap, long rx, long tx, long time);
	/**
	 * Disconnect events carry only the time, with no byte counters.
	 */
	void OnWifiDisconnected(long time);
	void OnCellConnected(WfCellItf cell, int techType, long rx, long tx, long time);
	void OnCellDisconnected(long time);
	void OnCellTechChange(WfCellItf cell, int techType, long rx, long tx, long time);
	void OnWifiTraffic(long rx, long tx, long time);
	void OnCellTraffic(long rx, long tx, long time);
	void OnWifiRssiChanged(long time, byte rssi);
	void OnCellRssiChanged(long time, byte rssi);
	void OnConfigParamsChange();
	void OnUeidAvailabilityChance();
	void OnApplicationTraffic(long time, ArrayList<ApplicationTraffic> appTraffic);
	/**
	 * The only event method that returns a value: it takes a counter's group and name, the
	 * operation and an operand.
	 */
	long OnCustomCounterOperation(long time, String counterGroupName, String counterName, TCounterOperation operation, long value);

}
