package com.bratenor.sdk.common;

import android.os.Parcelable;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.bratenor.base.BaseUtil;

//Cellular info
public class WeFiCellInfo extends WeANDSFCellInfo
        implements WeFiCellInfoGetter, Parcelable {

    //Cellular Signal Quality//
    private int m_quality;
    //Cellular data activity//
    private WeFiCellDataActivity m_dataActivity;
    //Cellular data state //
    private WeFiCellDataState m_dataState;
    //The unique device ID, for example, the IMEI for GSM and the MEID or ESN for CDMA phones.
    private String m_deviceId;
    //The software version number for the device, for example, the IMEI/SV for GSM phones.
    private String m_deviceSoftwareVersion;
    //The phone number string for line 1, for example, the MSISDN for a GSM phone.
    private String m_line1Number;
    //The ISO country code of the current network.
    private String m_networkCountryIso;
    //The ISO country code equivalent of the SIM provider's country code.
    private String m_simCountryIso;
    //The serial number of the SIM, if applicable.
    private String m_simSerialNumber;
    //SIM card state
    private WeFiCellSimState m_simState;
    //The alphabetic identifier of the voice mail number.
    private String m_voiceMailAlphaTag;
    //The voice mail number, may be null.
    private String m_voiceMailNumber;
    //A connection to an Access Point Name (APN).
    //AP Names are sets of settings that Android uses to connect to different carrier networks.
    private String m_apn;
    //Cellular service state
    private WeFiCellServiceState m_serviceState;
    //indicate if data is available on the cellular network.
    private boolean m_isDataAvailable;
    //The unique subscriber Id, e.g. IMSI for a GSM phone.
    private String m_subscriberId;
    //The current device cell radio phone type as WeFiCellPhoneType enum
    private WeFiCellPhoneType m_phoneType;
    //Current network roaming status, as WeFiCellRoamingType enumeration
    private WeFiCellRoamingType m_roaming;

    /**
     * Leaves every field at its default, so isDataAvailable() is false and the enum fields are
     * null until set.
     */
    public WeFiCellInfo() {
    }

    /**
     * Copies the base fields through the argument's shallowCloneInto, then forces data
     * availability to true. A null argument throws NullPointerException. If the argument is itself
     * a WeFiCellInfo, its override copies every field first, and only the availability is
     * overwritten afterwards.
     */
    public WeFiCellInfo(WeANDSFCellInfo aWeANDSFCellInfo) {
        aWeANDSFCellInfo.shallowCloneInto(this);
        m_isDataAvailable = true;
    }

    @Override
    public void setQuality(int aQuality) {
        this.m_quality = aQuality;
    }

    @Override
    public int getQuality() {
        return m_quality;
    }

    public void setCellDataActivity(WeFiCellDataActivity aDataActivity) {
        this.m_dataActivity = aDataActivity;
    }

    @Override
    public WeFiCellDataActivity getCellDataActivity() {
        return m_dataActivity;
    }

    public void setCellDataState(WeFiCellDataState aDataState) {
        this.m_dataState = aDataState;
    }

    @Override
    public WeFiCellDataState getCellDataState() {
        return m_dataState;
    }

    @Override
    public String getDeviceId(){
        return this.m_deviceId;
    }

    public void setDeviceId(String aDeviceId){
        this.m_deviceId = aDeviceId;
    }

    @Override
    public String getDeviceSoftwareVersion(){
        return this.m_deviceSoftwareVersion;
    }
    
    public void setDeviceSoftwareVersion(String aSoftVer){
        this.m_deviceSoftwareVersion = aSoftVer;
    }

    @Override
    public String getLine1Number(){
        return this.m_line1Number;
    }

    public void setLine1Number(String aLine1Number){
        this.m_line1Number = aLine1Number;
    }

    @Override
    public String getNetworkCountryIso(){
        return this.m_networkCountryIso;
    }

    public void setNetworkCountryIso(String aNetworkCountryIso){
        this.m_networkCountryIso = aNetworkCountryIso;
    }

    @Override
    public String getSimCountryIso(){
        return this.m_simCountryIso;
    }

    public void setSimCountryIso(String aSimCountryIso){
        this.m_simCountryIso = aSimCountryIso;
    }

    @Override
    public String getSimSerialNumber(){
        return this.m_simSerialNumber;
    }

    public void setSimSerialNumber(String aDeviceId){
        this.m_simSerialNumber = aDeviceId;
    }

    @Override
    public WeFiCellSimState getSimState(){
        return this.m_simState;
    }

    public void setSimState(WeFiCellSimState aSimState){
        this.m_simState = aSimState;
    }

    @Override
    public String getVoiceMailAlphaTag(){
        return this.m_voiceMailAlphaTag;
    }

    public void setVoiceMailAlphaTag(String aVoiceMailAlphaTag){
        this.m_voiceMailAlphaTag = aVoiceMailAlphaTag;
    }

    @Override
    public String getVoiceMailNumber(){
        return this.m_voiceMailNumber;
    }

    public void setVoiceMailNumber(String aVoiceMailNumber){
        this.m_voiceMailNumber = aVoiceMailNumber;
    }

    @Override
    public String getApn() {
        return this.m_apn;
    }

    public void setApn(String aApn) {
        this.m_apn = aApn;
    }

    public void setCellServiceState(WeFiCellServiceState aServiceState) {
        this.m_serviceState = aServiceState;
    }

    @Override
    public WeFiCellServiceState getCellServiceState() {
        return m_serviceState;
    }

    @Override
    public boolean isDataAvailable() {
        return m_isDataAvailable;
    }

    public void setIsDataAvailable(boolean isDataAvailable){
        m_isDataAvailable = isDataAvailable;
    }

    @Override
    public String getSubscriberId() {
        return this.m_subscriberId;
    }

    public void setSubscriberId(String aSubscriberId) {
        this.m_subscriberId = aSubscriberId;
    }

    public void setCellPhoneType(WeFiCellPhoneType aWeFiPhoneType) {
        this.m_phoneType = aWeFiPhoneType;
    }

    @Override
    public WeFiCellPhoneType getCellPhoneType() {
        return m_phoneType;
    }

    public void setCellRoamingType(WeFiCellRoamingType aWeFiRoamingType) {
        this.m_roaming = aWeFiRoamingType;
    }

    @Override
    public WeFiCellRoamingType getCellRoamingType() {
        return m_roaming;
    }

    /**
     * m_rssi, m_type and the operator fields set below are inherited from WeANDSFCellInfo; these
     * setters only assign them.
     */
    public void setRssi(int aRssi) {
        m_rssi = aRssi;
    }

    // Dispatches to the CDMA or GSM specific setter
    public void setCellLocation(CellLocation aCellLocation) {
        // The casts select the type-specific overloads, because a call without a cast would
        // recurse into this method. A null location, or one of another type, matches neither test
        // and changes nothing.
        if (aCellLocation instanceof CdmaCellLocation) {
            setCellLocation((CdmaCellLocation) aCellLocation);
        }
        if (aCellLocation instanceof GsmCellLocation) {
            setCellLocation((GsmCellLocation) aCellLocation);
        }
    }

    public void setCellType(WeANDSFCellType aType) {
        m_type = aType;
    }
    public void setCurrentNetworkOperatorName(String aCurrentOperatorName) {
        m_currentNetworkOperatorName = aCurrentOperatorName;
    }
    public void setCurrentNetworkOperatorId(String aCurrentOperatorName) {
        m_currentNetworkOperatorId = aCurrentOperatorName;
    }
    public void setHomeNetworkOperatorName(String aHomeOperatorName) {
        m_homeNetworkOperatorName = aHomeOperatorName;
    }
    public void setHomeNetworkOperatorId(String aHomeOperatorId) {
        m_homeNetworkOperatorId = aHomeOperatorId;
    }

    @Override
    public void shallowCloneInto(WeFiCellInfo aInto) {
        // Base fields are copied first, then this class's own. References are shared, not
        // duplicated, so both objects point at the same strings and enums afterwards. A null aInto
        // throws NullPointerException.
        super.shallowCloneInto(aInto);
        aInto.m_quality = this.m_quality;
        aInto.m_dataActivity = this.m_dataActivity;  
        aInto.m_dataState = this.m_dataState;
        aInto.m_deviceId = this.m_deviceId ;
        aInto.m_deviceSoftwareVersion = this.m_deviceSoftwareVersion;
        aInto.m_line1Number = this.m_line1Number;
        aInto.m_networkCountryIso = this.m_networkCountryIso;
        aInto.m_simCountryIso = this.m_simCountryIso;
        aInto.m_simSerialNumber = this.m_simSerialNumber;
        aInto.m_simState = this.m_simState;
        aInto.m_voiceMailAlphaTag = this.m_voiceMailAlphaTag;
        aInto.m_voiceMailNumber = this.m_voiceMailNumber;
        aInto.m_serviceState = this.m_serviceState;
        aInto.m_apn = this.m_apn;
        aInto.m_isDataAvailable = this.m_isDataAvailable;
        aInto.m_subscriberId = this.m_subscriberId;
        aInto.m_phoneType = this.m_phoneType;
        aInto.m_roaming = this.m_roaming;
    }

    @Override
    public String toString() {

        // Quality is printed with the rssi in parentheses after it. The cell identities and cell
        // type come from the inherited getters.
        String retVal = 
                BaseUtil.buildStr (
                        "q=", m_quality, "(", getRssi(), ")"
                        , ",CdmaCellLocation=", 
                        getCdmaCellIdentity(), 
                        ",GsmCellLocation=", 
                        getGsmCellIdentity(), 
                        ",sbscrbr=", m_subscriberId,  
                        ",Avl=", m_isDataAvailable 
                        ,",rmng=",m_roaming 
                        ,",apn=", m_apn 
                        ,",data[",m_dataActivity,":",m_dataState,"]"  
                        ,",[", m_phoneType, ":",getCellType(),"]"  
                        ,"(",m_serviceState,")"  
                        ,",net[",m_networkCountryIso," ",m_currentNetworkOperatorId,":" , m_currentNetworkOperatorName,"]"  
                        ,",sim[",m_simCountryIso," ",m_homeNetworkOperatorId,":" , m_homeNetworkOperatorName," ",m_simSerialNumber," ",m_simState,"]"  
                        ,",dvc[id=",m_deviceId," SVer=",m_deviceSoftwareVersion,"]"  
                        ,",l1=",m_line1Number
                        ,",voiceMl[",m_voiceMailAlphaTag,":",m_voiceMailNumber,"]"
                );

        return retVal;

    }
}
