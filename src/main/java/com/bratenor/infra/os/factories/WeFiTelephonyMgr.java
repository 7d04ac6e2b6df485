/*
 * Implements TelephonyMngrItf as a pass-through to the platform TelephonyManager obtained from the
 * context. Each getter returns the platform value unchanged, including raw int codes for data,
 * network, phone, call and SIM state, with no mapping to the program's own types.
 */
package com.bratenor.infra.os.factories;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;

public class WeFiTelephonyMgr implements TelephonyMngrItf {

	
	/**
	 * Set once in the constructor and shared by every method; a context that cannot supply the
	 * telephony service leaves it null.
	 */
	private TelephonyManager m_tlMngr;

	public WeFiTelephonyMgr(Context context) {
		m_tlMngr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Returns the TelephonyManager DATA_ACTIVITY_ constant as is.
	 */
	public int getDataActivity(){
		return m_tlMngr.getDataActivity();
	}
	public int getDataState(){
		return m_tlMngr.getDataState();
	}
	public int getNetworkType(){
		return m_tlMngr.getNetworkType();
	}

	public int getPhoneType(){
		return m_tlMngr.getPhoneType();
	}
	public int getCallState(){
		return m_tlMngr.getCallState();
	}

	public CellLocation getCellLocation(){
		return m_tlMngr.getCellLocation();
	}
	/**
	 * The platform returns null when the identifier is not available.
	 */
	public String getDeviceId(){
		return m_tlMngr.getDeviceId();
	}
	public String getDeviceSoftwareVersion(){
		return m_tlMngr.getDeviceSoftwareVersion();
	}
	public String getLine1Number(){
		return m_tlMngr.getLine1Number();
	}
	public List<NeighboringCellInfo> getNeighboringCellInfo(){
		return m_tlMngr.getNeighboringCellInfo();
	}
	public String getNetworkCountryIso(){
		return m_tlMngr.getNetworkCountryIso();
	}
	public String getNetworkOperator(){
		return m_tlMngr.getNetworkOperator();
	}
	public String getNetworkOperatorName(){
		return m_tlMngr.getNetworkOperatorName();
	}
	public String getSimCountryIso(){
		return m_tlMngr.getSimCountryIso();
	}

	public void   setSimOperatorName(String name){
	}
	
	public String getSimOperator(){
		return m_tlMngr.getSimOperator();
	}
	public String getSimOperatorName(){
		return m_tlMngr.getSimOperatorName();
	}
	public String getSimSerialNumber(){
		return m_tlMngr.getSimSerialNumber();
	}
	/**
	 * Returns the TelephonyManager SIM_STATE_ constant unconverted.
	 */
	public int getSimState(){
		return m_tlMngr.getSimState();
	}
	public String getSubscriberId(){
		return m_tlMngr.getSubscriberId();
	}
	public String getVoiceMailAlphaTag(){
		return m_tlMngr.getVoiceMailAlphaTag();
	}
	public String getVoiceMailNumber(){
		return m_tlMngr.getVoiceMailNumber();
	}
	public boolean isNetworkRoaming(){
		return m_tlMngr.isNetworkRoaming();
	}
	

	/**
	 * events is a bitmask of PhoneStateListener LISTEN_ flags; passing LISTEN_NONE stops updates
	 * for that listener.
	 */
	public void listen(PhoneStateListener listener, int events){
		m_tlMngr.listen(listener, events);
	}	
	
}
