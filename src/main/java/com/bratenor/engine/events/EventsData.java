/*
 * Holds the payload of one event as a plain mutable bean. Each field is written by its setter and
 * read back by its getter with no checks, so null and any number pass straight through. The fields
 * are grouped by the event kinds named in the tag comments, and any field left unset keeps its
 * default. shallowClone returns a new instance with every field copied, so later setter calls on
 * one object do not change the other. Reference fields, including the profile array and the realm
 * list, stay shared between the two.
 */
package com.bratenor.engine.events;

import com.bratenor.cache.type.TCommCacheDownloadResult;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.types.Bssid;

import java.util.ArrayList;

/**
 * Package-private, so only code in this package can use it. No constructor is declared, so each
 * new instance starts with the field defaults below.
 */
class EventsData
{
	/**
	 * Starts at NO_FAIL_REASON rather than null, so a reader that never set it still gets an enum
	 * value. Every other field starts at its Java default of false, 0 or null.
	 */
	private WeFiEventsInitFailedReason m_initFailReason  = WeFiEventsInitFailedReason.NO_FAIL_REASON;
	private boolean m_srvrConnectSuccess;
	private boolean m_ugmSuccessfully;
	private WeFiDataConnectionType m_measuredInterface;
	private WeFiDataConnectionType m_latencyConType;
	private TCommCacheDownloadResult m_cacheRes;
	//<UpdateAvaliable>
	private String m_versionUpdateFullPath;
	private long   m_versionUpdateNumber;
	private String m_versionUpdateTitle;
	private String m_versionUpdateDescription;
	private int    m_versionUpdateSize;
	private WeFiUpdateImportance m_updateImportance;
	//</UpdateAvaliable>
	
	//<ForeignAp>
	private String m_foreignSsid;
	private Bssid m_foreignBssid;
	/**
	 * The setter stores the array reference as given and does not copy it. The setter's caller,
	 * the getter's callers and any clone therefore all see later changes to its elements.
	 */
	private WeFiApProfile[] m_changedProfiles;
	//</ForeignAp>
	
	//<UserClick>
	private WeFiNotifClickType m_notifClicked; 
	//</UserClick>
	
	//<WeFiActivateCallBack>
	private SettingsProperties m_settingProperty;
	private WeFiSettingsData   m_settingData;
	//</WeFiActivateCallBack>
	
	//<WeFiNewWefiAffinityCallBack>
	private WeFiApAffinity m_newAffinity;
	//</WeFiNewWefiAffinityCallBack>
	
	//<SendBatch>
	private WeFiStatEventsITF m_statisticEvent;
	//</SendBatch>
	
	//<WeFiNewCacheChange>
	private String m_commCacheFileName;
	private String m_commCacheFullPath;
	private String m_commCacheHttpResult;
	//</WeFiNewCacheChange>
	
	//<WeFiOpnRealmInfoAvailable>
	private ArrayList<WeFiOpnRealmInfo> m_wefiOpnRealmList;
	//</WeFiOpnRealmInfoAvailable>
	
	public boolean isSrvrConnectSuccess() {
		return m_srvrConnectSuccess;
	}
	/**
	 * Read back by isSrvrConnectSuccess; it is false until set.
	 */
	public void setSrvrConnectSuccess(boolean srvrConnectSuccess) {
		this.m_srvrConnectSuccess = srvrConnectSuccess;
	}
	public WeFiDataConnectionType getMeasuredInterface() {
		return m_measuredInterface;
	}
	public void setMeasuredInterface(WeFiDataConnectionType measuredInterface) {
		this.m_measuredInterface = measuredInterface;
	}
	
	public WeFiDataConnectionType getLatencyConType() {
		return m_latencyConType;
	}
	public void setLatencyConType(WeFiDataConnectionType latencyConType) {
		this.m_latencyConType = latencyConType;
	}
	
	public WeFiEventsInitFailedReason getInitFailReason() {
		return m_initFailReason;
	}
	/**
	 * Accepts null, which replaces the NO_FAIL_REASON default, so getInitFailReason then returns
	 * null instead of an enum value.
	 */
	public void setInitFailReason(WeFiEventsInitFailedReason initFailReason) {
		this.m_initFailReason = initFailReason;
	}
	
	
	
	
	//<UpdateAvaliable>
	
	public String getVersionUpdateFullPath() {
		return m_versionUpdateFullPath;
	}
	public void setVersionUpdateFullPath(String versionUpdateFullPath) {
		this.m_versionUpdateFullPath = versionUpdateFullPath;
	}
	public long getVersionUpdateNumber() {
		return m_versionUpdateNumber;
	}
	public void setVersionUpdateNumber(long versionUpdateNumber) {
		this.m_versionUpdateNumber = versionUpdateNumber;
	}
	public String getVersionUpdateTitle() {
		return m_versionUpdateTitle;
	}
	public void setVersionUpdateTitle(String versionUpdateTitle) {
		this.m_versionUpdateTitle = versionUpdateTitle;
	}
	public String getVersionUpdateDescription() {
		return m_versionUpdateDescription;
	}
	public void setVersionUpdateDescription(String versionUpdateDescription) {
		this.m_versionUpdateDescription = versionUpdateDescription;
	}
	public int getVersionUpdateSize() {
		return m_versionUpdateSize;
	}
	public void setVersionUpdateSize(int versionUpdateSize) {
		this.m_versionUpdateSize = versionUpdateSize;
	}
	public WeFiUpdateImportance getUpdateImportance() {
		return m_updateImportance;
	}
	public void setUpdateImportance(WeFiUpdateImportance updateImportance) {
		this.m_updateImportance = updateImportance;
	}
	
	//</UpdateAvaliable>
	
	//<ForeignAp>
	public String getForeignSsid() {
		return m_foreignSsid;
	}
	public void setForeignSsid(String foreignSsid) {
		m_foreignSsid = foreignSsid;
	}
	public Bssid getForeignBssid() {
		return m_foreignBssid;
	}
	public void setForeignBssid(Bssid foreignBssid) {
		m_foreignBssid = foreignBssid;
	}
	/**
	 * Returns the stored array itself, so writing an element through the result changes this
	 * object's contents too.
	 */
	public WeFiApProfile[] getChangedProfiles() {
		return m_changedProfiles;
	}
	public void setChangedProfiles(WeFiApProfile[] changedProfiles) {
		m_changedProfiles = changedProfiles;
	}
	//</ForeignAp>

	public WeFiNotifClickType getNotifClicked()
	{
		return m_notifClicked;
	}
	public void setNotifClicked(WeFiNotifClickType notifClicked) {
		m_notifClicked = notifClicked;
	}

	//<WeFiActivateCallBack>
	public SettingsProperties getSettingProperty() {	return m_settingProperty; }
	/**
	 * The property and the settings data are separate fields, and setting one leaves the other as
	 * it was.
	 */
	public void setSettingProperty(SettingsProperties settingProperty) { m_settingProperty = settingProperty; }
	public WeFiSettingsData getSettingData()	{ return m_settingData;	}
	public void setSettingData( WeFiSettingsData settingData) { m_settingData = settingData; }
	//</WeFiActivateCallBack>
	
	//<WeFiNewWefiAffinityCallBack>
	public WeFiApAffinity getNewAffinity() { return m_newAffinity; }

	/**
	 * this. is required because the parameter has the same name as the field; without it the
	 * assignment would write the parameter to itself and the field would stay null.
	 */
	public void setNewAffinity(WeFiApAffinity m_newAffinity) { this.m_newAffinity = m_newAffinity; }
	//</WeFiNewWefiAffinityCallBack>

	public WeFiStatEventsITF getStatisticEvent() { return m_statisticEvent; }
	/**
	 * As with setNewAffinity, the parameter shadows the field, so this. is what makes the
	 * assignment reach the field.
	 */
	public void setStatisticEvent(WeFiStatEventsITF m_statisticEvent) { this.m_statisticEvent = m_statisticEvent; }
	
	//<WeFiNewCacheChange>
	public String getCommCacheFileName() { return m_commCacheFileName; }
	/**
	 * The three cache strings are stored independently. The full path is not built from the file
	 * name here, so each must be set on its own.
	 */
	public void setCommCacheFileName(String commCacheFileName) { this.m_commCacheFileName = commCacheFileName; }
	public String getCommCacheFullPath() { return m_commCacheFullPath; }
	public void setCommCacheFullPath(String commCacheFullPath) { this.m_commCacheFullPath = commCacheFullPath; }
	public String getCommCacheHttpResult() { return m_commCacheHttpResult; }
	public void setCommCacheHttpResult(String commCacheHttpResult) { this.m_commCacheHttpResult = commCacheHttpResult; }
	//</WeFiNewCacheChange>
	
	//<WeFiOpnRealmInfoAvailable>
	public ArrayList<WeFiOpnRealmInfo> getWefiOpnRealmList() {return m_wefiOpnRealmList;}
	/**
	 * Keeps the caller's list object. Adding or removing entries through the getter's result
	 * changes what this object, and any clone made from it, reports.
	 */
	public void setWefiOpnRealmList(ArrayList<WeFiOpnRealmInfo> wefiOpnRealmList) {m_wefiOpnRealmList = wefiOpnRealmList;}
	//</WeFiOpnRealmInfoAvailable>
	
	public TCommCacheDownloadResult getCacheRes() { return m_cacheRes; }
	public void setCacheRes(TCommCacheDownloadResult cacheRes) { this.m_cacheRes = cacheRes; }
	
    /**
     * Read back by isUgmSuccess. This flag is kept apart from m_srvrConnectSuccess, and both are
     * false until set.
     */
    public void setUgmSuccess(boolean tagSuccessfully) {
    	m_ugmSuccessfully = tagSuccessfully;
    }
    public boolean isUgmSuccess() {
    	return m_ugmSuccessfully;
    }
	
	
	/**
	 * Copies field by field by direct assignment rather than through the setters. A field added to
	 * the class must also be added here, or the clone will hold that field's default, such as null
	 * for a reference.
	 */
	public EventsData shallowClone()
	{
		EventsData clone = new EventsData();

		clone.m_srvrConnectSuccess      =  m_srvrConnectSuccess;
		clone.m_ugmSuccessfully         =  m_ugmSuccessfully;
		clone.m_measuredInterface       =  m_measuredInterface;
		clone.m_latencyConType          =  m_latencyConType;
		clone.m_initFailReason          =  m_initFailReason;
		clone.m_cacheRes                =  m_cacheRes;
		//<UpdateAvaliable>
		clone.m_versionUpdateFullPath   =  m_versionUpdateFullPath;
		// Primitive fields such as the version number and size are copied by value, so they are
		// fully independent after cloning.
		clone.m_versionUpdateNumber     =  m_versionUpdateNumber;
		clone.m_versionUpdateTitle      =  m_versionUpdateTitle;
		clone.m_versionUpdateDescription=  m_versionUpdateDescription;
		clone.m_versionUpdateSize       =  m_versionUpdateSize;
		clone.m_updateImportance        =  m_updateImportance;
		//</UpdateAvaliable>
		
		//<ForeignAp>
		clone.m_foreignSsid             =  m_foreignSsid;
		clone.m_foreignBssid            =  m_foreignBssid;
		// Only the array reference is copied, so clone and source share one WeFiApProfile[].
		// Writing an element through either object is visible in both.
		clone.m_changedProfiles         =  m_changedProfiles;
		clone.m_notifClicked            =  m_notifClicked;
		clone.m_settingProperty         =  m_settingProperty;
		clone.m_settingData             =  m_settingData;
		clone.m_newAffinity             =  m_newAffinity;
		clone.m_statisticEvent          =  m_statisticEvent;

		//<WeFiNewCacheChange>
		clone.m_commCacheFileName       =  m_commCacheFileName;
		// Strings are immutable, so sharing these references cannot let one object's contents
		// change under the other; only a setter call replaces them.
		clone.m_commCacheFullPath       =  m_commCacheFullPath;
		clone.m_commCacheHttpResult     =  m_commCacheHttpResult;
        //</WeFiNewCacheChange>
		
        //<WeFiOpnRealmInfoAvailable>
		clone.m_wefiOpnRealmList 		= m_wefiOpnRealmList;
		
		// The clone and the source now hold equal field values. The shared array and list are the
		// only way a later change in one shows up in the other.
		return clone;
	}


}
