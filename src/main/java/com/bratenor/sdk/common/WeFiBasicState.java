/*
 * Collects the engine's view of connectivity, device and location in one object that crosses a
 * Parcel as the JSON string WeFiParcelable writes. Fields are filled through setters. The
 * isWiFiOn, isWiFiConnected and isCellConnected helpers derive status from the Wi-Fi state and the
 * active cell instead of storing it, and getCellState reads the cell's data state.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;

/**
 * The engine state that every SDK client gets: Wi-Fi state, the active access point and cell,
 * location, connection mode and device flags. WeFiExtendedState adds the rest.
 */
public class WeFiBasicState extends WeFiParcelable
{
	protected static final LogChannel LOG = BaseLogger.getLogger();

	/**
	 * Starts as UNKNOWN. The active and previous AP, cell, location, connection mode, end reason
	 * and battery info all start null.
	 */
	private WeFiWiFiState m_wiFiState = WeFiWiFiState.UNKNOWN;
	private WeFiAPInfo m_activeAP;
	private WeFiAPInfo m_prevActiveAP;
	private WeFiCellInfo m_activeCell;
	private WeFiLocation m_location;
	private WeFiConnectionModeType m_connectionMode;
	/**
	 * Bandwidth and user id start at 0, and the airplane and screen flags start false. No unit for
	 * bandwidth is given here.
	 */
	private long m_bandwidth;
	private int m_userId;
	private boolean m_airplaneMode;
	private boolean m_sceenIsOn;
	private WeFiConnectEndReason m_connectEndReason;
	private WeFiBatteryInfo m_batteryInfo;

	/**
	 * Builds an empty state and fills it through readFromParcel, so this creator always yields a
	 * WeFiBasicState.
	 */
	public static final Parcelable.Creator<WeFiBasicState> CREATOR = new Parcelable.Creator<WeFiBasicState>() {
		public WeFiBasicState createFromParcel(Parcel in) {
			WeFiBasicState res = new WeFiBasicState();
			res.readFromParcel(in);
			return res;
		}

		public WeFiBasicState[] newArray(int size) {
			return new WeFiBasicState[size];
		}
	};

	public WeFiBasicState() {
	}

	public WeFiWiFiState getWiFiState() {
		return m_wiFiState;
	}

	public void setWiFiState(WeFiWiFiState wiFiState) {
		m_wiFiState = wiFiState;
	}

	/**
	 * On once Wi-Fi is enabled, from IDLE up to a connection.
	 */
	public boolean isWiFiOn() {
		// A null state gives false. Otherwise any state whose value is at least IDLE's counts as
		// on, so the order of the WeFiWiFiState values decides the result.
		return m_wiFiState != null && m_wiFiState.getValue() >= WeFiWiFiState.IDLE.getValue();
	}

	/**
	 * Connected to an access point, with or without internet.
	 */
	public boolean isWiFiConnected() {
		// Calling equals on the constants means a null state gives false instead of throwing.
		return WeFiWiFiState.INTERNET.equals(m_wiFiState) || WeFiWiFiState.NO_INTERNET.equals(m_wiFiState);
	}

	public boolean isCellConnected() {
		// False when there is no active cell. Otherwise only a CONNECTED data state counts.
		return m_activeCell != null && WeFiCellDataState.CONNECTED.equals(m_activeCell.getCellDataState());
	}

	/**
	 * The data state of the active cell, null without one.
	 */
	public WeFiCellDataState getCellState() {
		return (m_activeCell == null) ? null : m_activeCell.getCellDataState();
	}

	public WeFiAPInfo getActiveAP() {
		return m_activeAP;
	}

	public void setActiveAP(WeFiAPInfo activeAP) {
		m_activeAP = activeAP;
	}

	public WeFiAPInfo getPrevActiveAP() {
		return m_prevActiveAP;
	}

	public void setPrevActiveAP(WeFiAPInfo prevActiveAP) {
		m_prevActiveAP = prevActiveAP;
	}

	public WeFiCellInfo getActiveCell() {
		return m_activeCell;
	}

	public void setActiveCell(WeFiCellInfo activeCell) {
		m_activeCell = activeCell;
	}

	public WeFiLocation getWeFiLocation() {
		return m_location;
	}

	public void setWeFiLocation(WeFiLocation location) {
		m_location = location;
	}

	public WeFiConnectionModeType getConnectionMode() {
		return m_connectionMode;
	}

	public void setConnectionMode(WeFiConnectionModeType connectionMode) {
		m_connectionMode = connectionMode;
	}

	public long getBandwidth() {
		return m_bandwidth;
	}

	public void setBandwidth(long bandwidth) {
		m_bandwidth = bandwidth;
	}

	public int getUserId() {
		return m_userId;
	}

	public void setUserId(int userId) {
		m_userId = userId;
	}

	public boolean getAirplaneMode() {
		return m_airplaneMode;
	}

	public void setAirplaneMode(boolean airplaneMode) {
		m_airplaneMode = airplaneMode;
	}

	public boolean getSceenIsOn() {
		return m_sceenIsOn;
	}

	public void setSceenIsOn(boolean sceenIsOn) {
		m_sceenIsOn = sceenIsOn;
	}

	public WeFiConnectEndReason getConnectEndReason() {
		return m_connectEndReason;
	}

	public void setConnectEndReason(WeFiConnectEndReason connectEndReason) {
		m_connectEndReason = connectEndReason;
	}

	public WeFiBatteryInfo getBatteryInfo() {
		return m_batteryInfo;
	}

	public void setBatteryInfo(WeFiBatteryInfo batteryInfo) {
		m_batteryInfo = batteryInfo;
	}

	@Override
	public String toString() {
		// Leaves out the previous AP, bandwidth, user id and battery info.
		return "WiFiState=" + m_wiFiState + ",ActiveAP=" + m_activeAP + ",ActiveCell=" + m_activeCell
				+ ",ConnMode=" + m_connectionMode + ",Location=" + m_location + ",Airplane=" + m_airplaneMode
				+ ",ScreenOn=" + m_sceenIsOn + ",ConnEndReason=" + m_connectEndReason;
	}
}
