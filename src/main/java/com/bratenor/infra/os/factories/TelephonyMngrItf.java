package com.bratenor.infra.os.factories;

import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;

import java.util.List;

/**
 * definition of the telephony manager interface
 */
public interface TelephonyMngrItf {

	int getDataActivity();

	int getDataState();

	int getNetworkType();

	int getPhoneType();

	CellLocation getCellLocation();

	String getDeviceId();

	String getDeviceSoftwareVersion();

	String getLine1Number();

	List<NeighboringCellInfo> getNeighboringCellInfo();

	String getNetworkCountryIso();

	String getNetworkOperator();

	String getNetworkOperatorName();

	String getSimCountryIso();

	String getSimOperator();

	String getSimOperatorName();

	String getSimSerialNumber();

	int getSimState();

	String getSubscriberId();

	String getVoiceMailAlphaTag();

	String getVoiceMailNumber();

	boolean isNetworkRoaming();

	void listen(PhoneStateListener listener, int events);
}
