/*
 * Fills the server-talker data setters with connect, registration and topology data, and reports
 * the current connection type. OS facts come from one DeviceAndOsProviderImpl. Preferences supply
 * install time, campaign, channel and installation tag. The platform factory supplies display
 * size, device and user ids, IP and live radio state. The Android major version is sent as its
 * leading number plus SERVER_ANDROID_OS_VERSION, and the minor version as the number after the
 * first separator.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import android.os.Build;
import android.view.Display;

import com.bratenor.base.BaseUtil;
import com.bratenor.engine.EngineContext;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.os.factories.WindowManagerItf;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.srvr.DataSetterConnectItf;
import com.bratenor.srvr.DataSetterRegisterItf;
import com.bratenor.srvr.DataSetterTopologyItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.TDeviceType;
import com.bratenor.srvr.TTouchSupport;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TOsCode;

import wefi.cl.Cmpgn;

public class ServerTalkerDataSupplierImpl implements ServerTalkerDataSupplierItf {
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CROSS_IMPL);
	private EngineContext m_engneCtx;
	
	private DeviceAndOsProviderImpl m_deviceOSDataProvider = new DeviceAndOsProviderImpl();
	
	/**
	 * Offset added to the parsed major version. For example, release "4.4.2" is sent as 40004 with
	 * minor 4.
	 */
	private static final int SERVER_ANDROID_OS_VERSION = 40000;
	
	public ServerTalkerDataSupplierImpl(EngineContext engneCtx) {
        m_engneCtx = engneCtx;
        
    }	
	
	@Override
	public void GetConnectData(DataSetterConnectItf dataSetter) {
		
		dataSetter.SetOsInfo(extractFirstDigit(Build.VERSION.RELEASE) + SERVER_ANDROID_OS_VERSION, extractSecondDigit(Build.VERSION.RELEASE), 
							 (short) 0, 0, 0, m_deviceOSDataProvider.GetOsVersionString(), 0);
		
		// "Unknown" is sent when reading operator data throws. The error is reported and the
		// connect data is still completed.
		String op = "Unknown";
		try{
			op = BaseUtil.buildStr(m_engneCtx.osState().cellInfo().getCurrentNetworkOperatorId(),":",m_engneCtx.osState().cellInfo().getHomeNetworkOperatorName());
		} catch(Exception e) {
			ErrorReportsMngr.errorReport(e);
		}
		dataSetter.SetCellOperator(op );
		
	}
	
	@Override
	public TOsCode GetOsCode() {
		return m_deviceOSDataProvider.GetOsCode();
	}

	@Override
	public void GetRegisterData(DataSetterRegisterItf dataSetter) {
		dataSetter.SetDeviceType(TDeviceType.DTP_SMART_PHONE);
		dataSetter.SetManufacturer(m_deviceOSDataProvider.GetManufacturer());
		dataSetter.SetModel(m_deviceOSDataProvider.GetModel());
		// Elapsed milliseconds since install are divided by 1000 and narrowed to int.
		dataSetter.SetSecondsSinceInstallation((int)((System.currentTimeMillis() - EnginePrefs.getInstance().installTime())/1000));
				
		dataSetter.SetOsInfo(extractFirstDigit(Build.VERSION.RELEASE) + SERVER_ANDROID_OS_VERSION, extractSecondDigit(Build.VERSION.RELEASE), 
				 (short) 0, 0, 0, m_deviceOSDataProvider.GetOsVersionString(), 0);
		
		WindowManagerItf wm = OsObjects.factory().windowMgr();
		Display d = wm.getDefaultDisplay();
		
		dataSetter.SetScreenResolution(d.getWidth(), d.getHeight());
		
		//TODO how to know if touch support or not????
		
		dataSetter.SetTouch(TTouchSupport.TSP_TOUCH);
		
		setUniqueIds(dataSetter);
		
		// getCampaign sets only id and channel, so the other campaign fields are passed as a new
		// Cmpgn holds them.
		Cmpgn cmpg = getCampaign();
		dataSetter.SetCampaign(cmpg.getChannel(), cmpg.getId(), cmpg.getKeyword(), cmpg.getCreative(), cmpg.getReferringUrl(), cmpg.getLandPage(), cmpg.getDownloadDate(), cmpg.getCookie());

		String installTag = EnginePrefs.getInstance().getInstallationTag();
		LOG.i("Install Client Tag=",installTag);
		dataSetter.SetInstallationTag(installTag);
	}
	

	/**
	 * Any Throwable is caught so registration continues. If deviceId throws, neither id is set; if
	 * userId throws, only the device id is set.
	 */
	private void setUniqueIds(DataSetterRegisterItf dataSetter) {
		
		try{
			String uniqueDeviceId =OsObjects.factory().deviceId();
				dataSetter.SetMobileEquipmentId(uniqueDeviceId);
			
			String uniqueUserId = OsObjects.factory().userId();
				dataSetter.SetUniqueId(uniqueUserId);
		} catch (Throwable t) {
			ErrorReportsMngr.developerForcedError(t);
		}
	}

	@Override
	public void GetTopologyData(DataSetterTopologyItf dataSetter) {   
		dataSetter.SetClientLocalIp( getIPAddrStr() );
	}

	@Override
	public TConnType GetConnectionType() {
		// CNT_LAN is the result when no check below finds a connection.
		TConnType result = TConnType.CNT_LAN;
		CellCommands cCmds = OsObjects.factory().cellCmds();
		WiFiCommands wCmds = OsObjects.factory().wifiCmds();

		// The engine's cached OS state is checked first, Wi-Fi before cell. Only then are the live
		// platform commands asked, again Wi-Fi first, so Wi-Fi wins whenever both report
		// connected.
		if(WiFiState.CONNECTED.equals(m_engneCtx.osState().wifiState())){
        	result = TConnType.CNT_WIFI;
        }
        else if(WeFiCellDataState.CONNECTED.equals(m_engneCtx.osState().cellInfo().getCellDataState())){
        	result = TConnType.CNT_CELL;
        }
        else if (wCmds.isConnected()) {
			result = TConnType.CNT_WIFI;
		}
        else if (cCmds.getCellDataState(WeFiCellDataState.DISCONNECTED)== WeFiCellDataState.CONNECTED) {
			result = TConnType.CNT_CELL;
		}

		return result;
	}

	
    @Override
    public String GetDirForLargeDownloads()
    {
        final String path = WeFiUtil.getExternalStorage();
        // Falls back to "/" when no external storage path is available.
        return  (null==path)? "/" : path;
    }

    private String  getIPAddrStr()
    {
      // An empty string is returned if reading the IP throws.
      String retAdr="";
      try
      {
    	  WiFiCommands wCmds = OsObjects.factory().wifiCmds();
    	    int ipAddr = wCmds.getIp();
    	    
            // Each octet is one byte of the int, with the most significant byte printed first.
            retAdr= ((ipAddr>>24)&0xff) + "." +
                    ((ipAddr >> 16) & 0xff)+ "." +
                    ((ipAddr >> 8) & 0xff) + "." +
                    (ipAddr& 0xff);
      }
      catch (Exception e) {
    	  ErrorReportsMngr.errorReport(e);
         
      }
      
      return (retAdr);
    }

    /**
     * Parses the whole leading run of digits, not just one digit, so "12.1" yields 12 and "4.4.2"
     * yields 4. A string with no leading digit gives 0. Any exception, including a null argument,
     * is logged and also gives 0.
     */
    static private int extractFirstDigit(String ver){
    	int res = 0;
    	try{
    		int lastDigitIdx = getLastDigitIdx(ver);
    		if(lastDigitIdx >=0){
    			String val = ver.substring(0, lastDigitIdx+1);
    			res = Integer.parseInt(val);
    		}
    	}
    	catch(Exception e){
    		LOG.e(e.toString());
    	}
    	return(res);
    }

    static private int extractSecondDigit(String ver){
    	int res = 0;
    	try{
    		int lastDigitIdx = getLastDigitIdx(ver);
    		// Skips exactly one separator character after the leading number. For "4.4.2" the
    		// index is 0, the substring is "4.2" and the result is 4. For "5" or "5." the bound
    		// check fails and the result is 0.
    		if(lastDigitIdx >=0 && lastDigitIdx + 2 < ver.length()){
    			String second = ver.substring(lastDigitIdx + 2);
    			res = extractFirstDigit(second);
    		}
    	}
    	catch(Exception e){
    		LOG.e(e.toString());
    	}
    	return(res);
    }
    
    static private int getLastDigitIdx(String strToCheck){
    	int lastDigitIdx = -1;
    	
    	// The loop stops at the first non-digit, so the result is -1 for an empty string or one
    	// that starts with a non-digit.
    	for(int i=0; i<strToCheck.length()&&String.valueOf(strToCheck.charAt(i)).matches("[0-9]"); i++){
    		lastDigitIdx = i;
    	}
    	
    	return(lastDigitIdx);
    }

	private Cmpgn getCampaign() {
		EnginePrefsItf enginePrefs = EnginePrefs.getInstance();
		
		Cmpgn campaign = new Cmpgn();

		int campaginId = enginePrefs.getCampaignID();
		LOG.i("Campaign=" + campaginId);
		campaign.setId(campaginId);
		
		int channel = enginePrefs.getChannelID();
		LOG.i("Channel=" + channel);
		campaign.setChannel(channel);
		
		return campaign;
		
	}


}
