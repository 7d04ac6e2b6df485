/*
 * Supplies the app's operating-system service wrappers and command helpers, each created lazily on
 * first request and cached in a field until a setter replaces it. Default wrappers are built
 * around the application object obtained from SingleWeFiApp, so that singleton must be ready
 * before the first getter call. Setters let callers inject other implementations, and setting a
 * field to null makes the next getter build a fresh default. The class also derives device and
 * user identifiers from telephony, Wi-Fi, serial-number and account data, and reports an error
 * listing whether each input was present when no identifier can be formed.
 */
package com.bratenor.engine.os.factories;

import android.text.TextUtils;

import com.bratenor.base.BaseUtil;
import com.bratenor.engine.cell.CellCmdsImpl;
import com.bratenor.engine.wifi.WiFiCmdsImpl;
import com.bratenor.infra.Global;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.Logger;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.ActivityManagerItf;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.ConnectivityMngrItf;
import com.bratenor.infra.os.factories.LayoutInflaterItf;
import com.bratenor.infra.os.factories.LocationManagerItf;
import com.bratenor.infra.os.factories.NotificationManagerItf;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.OsObjectsItf;
import com.bratenor.infra.os.factories.TelephonyMngrItf;
import com.bratenor.infra.os.factories.WeFiActivityServiceMgr;
import com.bratenor.infra.os.factories.WeFiConnectivityMgr;
import com.bratenor.infra.os.factories.WeFiDeviceAccountManager;
import com.bratenor.infra.os.factories.WeFiLayoutInflaterMgr;
import com.bratenor.infra.os.factories.WeFiLocationMgr;
import com.bratenor.infra.os.factories.WeFiNotificationMgr;
import com.bratenor.infra.os.factories.WeFiTelephonyMgr;
import com.bratenor.infra.os.factories.WeFiWiFiMgr;
import com.bratenor.infra.os.factories.WeFiWindowManagerMgr;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.os.factories.WiFiCoreMethods;
import com.bratenor.infra.os.factories.WindowManagerItf;
import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.sdk.common.WeFiCellPhoneType;

public class OsObjectsFactory implements OsObjectsItf {
	
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.UTILS);

	/**
	 * Cached instances behind the lazy getters; no field is set at construction, so each getter
	 * fills its own field on its first call.
	 */
	private WindowManagerItf m_windowMgr;
	private ActivityManagerItf m_activityMgr;
	private LayoutInflaterItf m_layoutInflaterMgr;
	private ConnectivityMngrItf m_connectivityMgr;
	private NotificationManagerItf m_notifMgr;
	private LocationManagerItf m_locationMgr;
	private WiFiCoreMethods  m_wifiCoreMethod;
	private TelephonyMngrItf m_telephonyMgr;
	private CellCommands m_cellCmds;
	private WiFiCommands m_wifiCmds;
	private WeFiDeviceAccountManager m_accountMgr;

	@Override
	public WindowManagerItf windowMgr(){
		if (m_windowMgr == null)
			m_windowMgr = new WeFiWindowManagerMgr(SingleWeFiApp.getInstance().App());  
		return m_windowMgr;
	}
	@Override
	public void setwindowMgr(WindowManagerItf windowMgr){
		m_windowMgr=windowMgr;
	}
	@Override
	public ActivityManagerItf activityManager(){
		if (m_activityMgr == null)
			m_activityMgr = new WeFiActivityServiceMgr(SingleWeFiApp.getInstance().App());
		return m_activityMgr;
	}
	@Override
	public void setActivityManager(ActivityManagerItf ActivityManager){
		m_activityMgr=ActivityManager;
	}
	@Override
	public LayoutInflaterItf layoutInflaterMgr(){  
		if (m_layoutInflaterMgr == null)
			m_layoutInflaterMgr = new WeFiLayoutInflaterMgr(SingleWeFiApp.getInstance().App());
		return m_layoutInflaterMgr;
	}
	@Override
	public void setLayoutInflaterMngr(LayoutInflaterItf LayoutInflater){
		m_layoutInflaterMgr=LayoutInflater;
	}
	@Override
	public ConnectivityMngrItf connectivityMngr(){
		if (m_connectivityMgr == null)
			m_connectivityMgr = new WeFiConnectivityMgr(SingleWeFiApp.getInstance().App());
		return m_connectivityMgr;		
	}
	@Override
	public void setConnectivityMngr(ConnectivityMngrItf ConnectivityMngr){
		m_connectivityMgr=ConnectivityMngr;
	}
	@Override
	public NotificationManagerItf notificationMgr(){
		if (m_notifMgr == null)
    		m_notifMgr = new WeFiNotificationMgr(SingleWeFiApp.getInstance().App()); 
		return m_notifMgr;
	}
	@Override
	public void setNotifMgr(NotificationManagerItf notifMgr){
    	m_notifMgr = notifMgr;
	}
	@Override
	public void setLocationManager(LocationManagerItf locationMgr){
		m_locationMgr=locationMgr;
	}
	@Override
	public LocationManagerItf locationManager(){
		if(m_locationMgr==null)
			m_locationMgr = new WeFiLocationMgr(SingleWeFiApp.getInstance().App()); 
		return m_locationMgr;
	}
	@Override
	public void setWifiCoreMethod(WiFiCoreMethods wifiCoreMethod){
		m_wifiCoreMethod=wifiCoreMethod;
	}
	@Override
	public WiFiCoreMethods wiFiCoreMethod(){
		if (m_wifiCoreMethod == null)
			m_wifiCoreMethod = new WeFiWiFiMgr(SingleWeFiApp.getInstance().App());
		return m_wifiCoreMethod;
	}
	@Override
	public void setTelephonyMgr(TelephonyMngrItf mgr) {
		m_telephonyMgr= mgr;
	}
	@Override
	public TelephonyMngrItf telephonyMgr() {
		if(m_telephonyMgr==null)
			m_telephonyMgr = new WeFiTelephonyMgr(SingleWeFiApp.getInstance().App());
        return m_telephonyMgr;
	}
	@Override
	public CellCommands cellCmds() {
		if(m_cellCmds==null)
			m_cellCmds = new CellCmdsImpl();
        return m_cellCmds;
	}
	@Override
	public WiFiCommands wifiCmds(){
		// Wraps whatever wiFiCoreMethod() returns at this moment, so a core-method implementation
		// must be injected before the first call here; replacing it later does not change the
		// WiFiCommands already cached.
		if(m_wifiCmds==null)
			m_wifiCmds = new WiFiCmdsImpl(wiFiCoreMethod());
        return m_wifiCmds;		
	}
	@Override
	public WeFiDeviceAccountManager accountManager() {
		if (m_accountMgr == null) {
			m_accountMgr = new WeFiDeviceAccountManager();
		}
		return m_accountMgr;
	}
	/**
	 * Combines up to two of the IMEI-style device id, the serial number and the Wi-Fi MAC address,
	 * preferring them in that order, and yields a null or empty value only when all three are
	 * missing or empty.
	 */
	@Override
	public String deviceId() {
		LOG.d("calculateUniqueDeviceId start");
		String result = null;
		
		String id = null;
		String serialNum = null;
		String mac = null;
		WeFiCellPhoneType phoneType = null;
        // The collaborators are fetched through OsObjects.factory() rather than this instance, so
        // the result follows whatever that shared factory hands out; each may be null and is then
        // skipped.
        CellCommands cellCmds = OsObjects.factory().cellCmds();
        if(cellCmds != null){
            // The phone type is kept only for the error report below and does not affect which
            // values are combined.
            phoneType = cellCmds.getPhoneType(WeFiCellPhoneType.NONE);
            id = cellCmds.getDeviceId(); // IMEI for GSM
        }
        serialNum = Global.invokeSerialNum();  
        WiFiCoreMethods coreMethods = OsObjects.factory().wiFiCoreMethod();
        if(coreMethods != null){
        WiFiData wifiData = null;
	        wifiData = coreMethods.getConnectionInfo();
	        if (wifiData != null)
	        	mac = wifiData.getMacAddress();
        }
        
        // Example: id present, serial empty and MAC present gives the id joined with the MAC; no
        // id but both serial and MAC gives serial joined with MAC; with only one of serial or MAC,
        // that one is returned alone, and the MAC takes precedence.
        if (!TextUtils.isEmpty(id)){
        	if (!TextUtils.isEmpty(serialNum)){
        		result = BaseUtil.buildStr(id ,serialNum);
        	}else if (!TextUtils.isEmpty(mac)){
        		result = BaseUtil.buildStr(id, mac);
        	}else{
        		result = id;
        	}
        } else if (!TextUtils.isEmpty(serialNum) && !TextUtils.isEmpty(mac)){
        	result = BaseUtil.buildStr(serialNum, mac);
    	}else{
    		result = !TextUtils.isEmpty(mac) ? mac : serialNum;
    	}
	        
        // The report records only whether each input was null, empty or present, never its value,
        // plus the phone type.
        if (TextUtils.isEmpty(result)){ 
        	String paramval1, paramval2, paramval3;
        	//check and debug which parameters is missing
        	
        	paramval1 = getParamStatus(id);		
        		
        	paramval2 = getParamStatus(serialNum);
        	
        	paramval3 = getParamStatus(mac);
        	
        	String str = BaseUtil.buildStr(
        	"calculateUniqueDeviceId returns null, id(IMEI for GSM)->",paramval1,
        	", serialNum->", paramval2,
        	", mac->", paramval3,
        	", phoneType=", phoneType);
        	ErrorReportsMngr.errorReport(
        			new UnknownError("Error while calculating device id, received empty result"), str);

        }
        
        // The identifier is logged only as a SHA-256 hash, and only when Logger.getMinLogLevel()
        // is at most 3; any failure while hashing leaves the placeholder text in the log.
        if (Logger.getMinLogLevel() <= 3){
	        String hashedResult = "unknown hash";
	        try{
	        	hashedResult = Global.sha256(result);
	        }catch(Throwable t){
	        }
	        LOG.d("calculateUniqueDeviceId received:", hashedResult);
        }
    	return result;
	}
	
	
	/**
	 * Builds a user id from two values that depend on the phone type: subscriber id and SIM serial
	 * for GSM, device id and line number for CDMA, and neither for other types.
	 */
	@Override
	public String userId() {
		LOG.d("calculateUniqueUserId start");
		String result = null;
		String left = null;
		String right = null;
		WeFiCellPhoneType phoneType = null;
		CellCommands cellCmds = OsObjects.factory().cellCmds();
		if(cellCmds != null){
	        phoneType = cellCmds.getPhoneType(WeFiCellPhoneType.NONE);
			switch (phoneType) { 
			case GSM: 
				left = cellCmds.getSubscriberId();
				right = cellCmds.getSimSerialNumber(); 
				break; 
			case CDMA: 
				left = cellCmds.getDeviceId();
				right = cellCmds.getLine1Number(); 
				break;
			default: 
				LOG.w("ServerTalkerDataSupplierImpl.calculateUniqueId: no state found, default called");
				break; 
				}
		}

		// The primary account name, or the literal "unresolved" when that is empty, stands in for
		// either side that came back empty, so left and right are non-empty from here on. Example:
		// a GSM phone with a subscriber id but no SIM serial yields the subscriber id joined with
		// the account name.
		String account = OsObjects.factory().accountManager().getPrimaryAccountName();
		if (TextUtils.isEmpty(account)) {
			account = "unresolved";
		}
		
		if (TextUtils.isEmpty(left)) {
			left = account;
		}
		if (TextUtils.isEmpty(right)) {
			right = account;
		}
		
		
		if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty(right)) {
			result = BaseUtil.buildStr(left, right); 
		}

		
		
		if (result == null) {
			String leftParameterStatus = null;
			leftParameterStatus =  getParamStatus(left);
			
			String rightParameterStatus = null;
			rightParameterStatus = getParamStatus(right);
			
			String primaryAccountStatus;
			primaryAccountStatus = getParamStatus(account);
			
			String str = BaseUtil.buildStr("calculateUniqueUserId returns null, phoneType=",phoneType,", leftParameterStatus->",
											leftParameterStatus," rightParameterStatus->",
											rightParameterStatus, " primary account=",
											primaryAccountStatus);
        	ErrorReportsMngr.errorReport(
        			new UnknownError("Error while calculating user id, received empty result"), str);
		}
        // Same hashed debug logging as deviceId, so the raw user id never reaches this log line.
        if (Logger.getMinLogLevel() <= 3){
	        String hashedResult = "unknown hash";
	        try{
	        	hashedResult = Global.sha256(result);
	        }catch(Throwable t){}
	        LOG.d("calculateUniqueUserId received:", hashedResult);
        }
		return result;
	}
	
	/**
	 * Reduces a value to one of three labels, "null", "empty" or "Exist", based on its toString(),
	 * so diagnostics can say which input was missing without exposing the value itself.
	 */
	private String getParamStatus(Object o){
		String paramStr = (o != null) ? o.toString() : null;
		String res = null;
		if (paramStr == null)
		{
			res="null";
		}else if ("".equals(paramStr))
		{
			res="empty";
		}else{
			res="Exist";
		}
		return res;
	}

}
