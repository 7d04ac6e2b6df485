/*
 * Declares the cellular and SIM queries the program needs, mostly mirroring TelephonyManager
 * getters that return strings, cell location and neighbouring cells, along with APN, active
 * network and data availability checks. Cell data, SIM, phone, cell-type and roaming state are
 * exposed through the program's own typed values rather than raw integers.
 */
package com.bratenor.infra.os.factories;

import android.net.NetworkInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;

import com.bratenor.sdk.common.WeANDSFCellType;
import com.bratenor.sdk.common.WeFiCellDataActivity;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiCellRoamingType;
import com.bratenor.sdk.common.WeFiCellSimState;

import java.util.List;

public interface CellCommands {

	public CellLocation getCellLocation();

	public String getDeviceId();

	public String getDeviceSoftwareVersion();

	public String getLine1Number();

	public List<NeighboringCellInfo> getNeighboringCellInfo();

	public String getNetworkCountryIso();

	public String getNetworkOperator();

	public String getNetworkOperatorName();

	public String getSimCountryIso();

	public String getSimOperator();

	public String getSimOperatorName();

	public String getSimSerialNumber();

	public String getSubscriberId();

	public String getVoiceMailAlphaTag();

	public String getVoiceMailNumber();

	/**
	 * Same shape as TelephonyManager.listen, where events is a bitmask of PhoneStateListener
	 * LISTEN_ flags.
	 */
	public void listen(PhoneStateListener listener, int events);
	
	public String getAPN();
	
	public NetworkInfo getActiveNetworkInfo();

	public boolean isDataAvailable();
	
	/**
	 * Each of these four getters takes an argument of its own return type; getRoamingState alone
	 * takes none.
	 */
	public WeFiCellDataState getCellDataState(WeFiCellDataState ret);
	
	public WeFiCellDataActivity getCellDataActivity(WeFiCellDataActivity ret);
	
	public WeFiCellSimState getSimState(WeFiCellSimState ret);
	
	public WeFiCellPhoneType getPhoneType(WeFiCellPhoneType ret);
	
	public WeANDSFCellType getCellType(WeANDSFCellType ret);
	
	public WeFiCellRoamingType getRoamingState();

}
