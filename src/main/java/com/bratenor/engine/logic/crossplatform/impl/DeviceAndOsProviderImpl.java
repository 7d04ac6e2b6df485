/*
 * Supplies device and OS facts from android.os.Build, the default Locale and the platform factory.
 * Null Build fields are replaced with "Unknown".
 */
package com.bratenor.engine.logic.crossplatform.impl;

import android.os.Build;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.types.hes.TOsCode;
import com.bratenor.types.sys.WfDeviceAndOsItf;

import java.util.Locale;

public class DeviceAndOsProviderImpl implements WfDeviceAndOsItf{

	private static final String UNKNOWN = "Unknown";
	   
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CROSS_IMPL);
	    
	public DeviceAndOsProviderImpl(){
	}
	@Override
	public String GetManufacturer() {
		
		// Build fields can be null, so the "Unknown" fallback keeps callers from receiving null.
		return ( Build.MANUFACTURER == null ) ? UNKNOWN : Build.MANUFACTURER;
	}
	@Override
	public String GetModel() {
		return ( Build.MODEL == null ) ? UNKNOWN : Build.MODEL;
	}

	@Override
	public TOsCode GetOsCode() {
		return TOsCode.OSC_ANDROID;
	}
	@Override
	public String GetOsVersionString() {
		
		// Pieces are joined through BaseUtil.buildStr in the order model, release, SDK and
		// incremental, separated by "__" and followed by "__Lang=" and the default locale's
		// language. The model part goes through GetModel, so it also falls back to "Unknown".
		// ServerTalkerDataSupplierImpl sends this string in SetOsInfo.
		String OSVersion = BaseUtil.buildStr(GetModel(), "__" , Build.VERSION.RELEASE , "__" , Build.VERSION.SDK , "__" , Build.VERSION.INCREMENTAL,"__Lang=" + Locale.getDefault().getLanguage());	
	    
		return OSVersion;
	}
	
	@Override
	public String GetUeid() {
		
	String deviceId =OsObjects.factory().deviceId();
		
		return deviceId;
	}

	@Override
	public String GetHomeCarrier() {
		// Stays an empty string when the factory has no cell commands. Otherwise it is the SIM
		// operator name.
		String homeCarrierName = "";
		
		CellCommands cellCmds = OsObjects.factory().cellCmds();
		if (cellCmds != null){
			homeCarrierName = cellCmds.getSimOperatorName();		
		}
		
		return homeCarrierName;
	}

}
