/*
 * Turns telephony callbacks into the cellular part of the shared OS state held by OsContext. Each
 * handler maps the platform value to a WeFi enum or a dBm number, writes it into
 * osState().m_cellInfo, pushes the whole state through the OS setter, then tells the OS listener
 * if one is registered. The data activity, data connection and service state handlers write and
 * notify only when the mapped value differs from the stored one, while both signal handlers write
 * and notify every time. The call forwarding, call state and message waiting callbacks do nothing.
 */
package com.bratenor.engine.os.events;

import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.bratenor.engine.util.General;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiPhoneStateListener;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.WeFiCellDataActivity;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellServiceState;

/**
 * 
 * Listener for events on Cellular's state
 */
class PhoneStateReceiver extends WeFiPhoneStateListener {
    private LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.OS);
    /**
     * Holds the shared OS state that every handler reads and writes, plus the setter and the
     * optional listener.
     */
    private OsContext   m_osCtx;        // context on WiFiUtils 
    
    /**
     * constructor
     * @param osCtx - context on WiFiUtils
     */
    protected PhoneStateReceiver(OsContext osCtx){
        // Gives the base listener the same ENGINE_CORE pool executor that the broadcast receivers
        // in this package pass.
        super(PoolExecutor.ENGINE_CORE);
        m_osCtx = osCtx;
    }

    /* (non-Javadoc)
     * @see com.bratenor.infra.WeFiPhoneStateListener#inCallForwardingIndicatorChanged(boolean)
     */
    @Override
    protected void inCallForwardingIndicatorChanged(boolean cfi) {

    }

    /* (non-Javadoc)
     * @see com.bratenor.infra.WeFiPhoneStateListener#inCallStateChanged(int, java.lang.String)
     */
    @Override
    protected void inCallStateChanged(int state, String incomingNumber) {

    }

    /**
     * inCellLocationChanged
     * @param location
     */
    @Override
    protected void inCellLocationChanged(CellLocation location){
        // Only asks the context to refresh its stored cell location; the location argument itself
        // is not read.
        m_osCtx.setCellLocation(); // for ScanResult's cell data 
    }    
    
    /**
     * inDataActivity
     *  IDLE        - no data
     *  DOWNLOAD    - downloading
     *  INOUT       - upload & download
     *  INOUT_DORM  - upload & download , dormancy mode on
     *  OUT         - uploading
     *  OUT_DORM    - uploading, dormancy mode on
     *  none        - no cellular data
     * @param direction
     */
    @Override
    protected void inDataActivity(int direction){
        // Refreshes the cell state before the stored activity is read, so the comparison below
        // works on current data.
        m_osCtx.extractCellState();
        CellCommands cellCmds = OsObjects.factory().cellCmds();
        WeFiCellDataActivity newCellActvty = cellCmds.getCellDataActivity(
                m_osCtx.osState().m_cellInfo.getCellDataActivity());
        // Stops here when the new activity equals the stored one, so repeated callbacks with no
        // change store nothing and raise no listener event.
        if(!newCellActvty.equals(m_osCtx.osState().m_cellInfo.getCellDataActivity()))
        {
            try{
                m_osCtx.osState().m_cellInfo.setCellDataActivity(newCellActvty);
                m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
                if(m_osCtx.getOsLstnr() != null){
                    m_osCtx.getOsLstnr().onCellDataActivityChanged(m_osCtx.osState());                    
                }
            }catch(Exception ex){
                // Errors from the setter or the listener are reported here and not rethrown; the
                // new activity may already be stored by then.
                ErrorReportsMngr.errorReport(ex);
            }                   
        }
    }
    
    /**
     * inDataConnectionStateChanged
     * 
     *  DISCONECTED      
     *  CONNECTING           
     *  CONNECTED 
     *  SUSPENDED
     *     
     * @param state
     */
    @Override
    protected void inDataConnectionStateChanged(int state){
        LOG.d("inDataConnectionStateChanged: State="+state);
        WeFiCellDataState oldCellDataState = m_osCtx.osState().m_cellInfo.getCellDataState();
        // Starts as the stored value, so an unknown platform code falls through the default branch
        // unchanged and causes no update.
        WeFiCellDataState newCellDataState = oldCellDataState; 
        switch(state){
        case TelephonyManager.DATA_DISCONNECTED:
            newCellDataState = WeFiCellDataState.DISCONNECTED;
            break;
        case TelephonyManager.DATA_CONNECTING:
            newCellDataState = WeFiCellDataState.CONNECTING;
            break;
        case TelephonyManager.DATA_CONNECTED:
            newCellDataState = WeFiCellDataState.CONNECTED;
            break;
        case TelephonyManager.DATA_SUSPENDED:
            newCellDataState = WeFiCellDataState.SUSPENDED;
            break;
        default:
            LOG.e("Unknown data state: " + state);
            break;
        }
        
        // Example: a stored CONNECTED followed by DATA_CONNECTED gives equal values, so nothing is
        // written and no event is raised.
        if(!newCellDataState.equals(oldCellDataState))
        {
            try{
                m_osCtx.osState().m_cellInfo.setCellDataState(newCellDataState);
                m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
                // Here the cell state is refreshed after the new data state is pushed, unlike the
                // other handlers, which refresh first.
                m_osCtx.extractCellState();
                if(m_osCtx.getOsLstnr() != null){
                    m_osCtx.getOsLstnr().onCellDataStateChanged(m_osCtx.osState());                    
                }
            }catch(Exception ex){
                ErrorReportsMngr.errorReport(ex);
            }                   
        }
    }

    /* (non-Javadoc)
     * @see com.bratenor.infra.WeFiPhoneStateListener#inMessageWaitingIndicatorChanged(boolean)
     */
    @Override
    protected void inMessageWaitingIndicatorChanged(boolean mwi) {

    }

    /**
     * inServiceStateChanged
     * IN_SERVICE   
     * OUT_OF_SERVICE
     * EMERGENCY_ONLY
     * POWER_OFF
     * 
     * @param serviceState
     */
    @Override
    protected void inServiceStateChanged(ServiceState serviceState){ 
        m_osCtx.extractCellState(); // service state included so read all data
        // Defaults to IN_SERVICE, so an unrecognised state code is logged and treated as in
        // service.
        WeFiCellServiceState newServiceState = WeFiCellServiceState.IN_SERVICE;
        switch(serviceState.getState()){
        case ServiceState.STATE_EMERGENCY_ONLY:
            // Each loss of service first drives the data handler to DISCONNECTED, so a data-state
            // event can fire before the service-state event below.
            inDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED);
            newServiceState = WeFiCellServiceState.EMERGENCY_ONLY;
            break;
        case ServiceState.STATE_IN_SERVICE:
            newServiceState = WeFiCellServiceState.IN_SERVICE;
            break;
        case ServiceState.STATE_OUT_OF_SERVICE:
            inDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED);
            newServiceState = WeFiCellServiceState.OUT_OF_SERVICE;
            break;
        case ServiceState.STATE_POWER_OFF:
            inDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED);
            newServiceState = WeFiCellServiceState.POWER_OFF;
            break;
        default:
            LOG.e("Unknown service state: "+serviceState.getState(), ", state=", serviceState);
            break;
        }
        // The new service state is stored and announced only when it differs from the stored one.
        if(!newServiceState.equals(m_osCtx.osState().m_cellInfo.getCellServiceState())){
            try{
                m_osCtx.osState().m_cellInfo.setCellServiceState(newServiceState);
                m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
                if(m_osCtx.getOsLstnr() != null){
                    m_osCtx.getOsLstnr().onCellServiceStateChanged(m_osCtx.osState());                    
                }
            }catch(Exception ex){
                ErrorReportsMngr.errorReport(ex);
            }                               
        }
    }

    /**
     * inSignalStrengthChanged - stores the new signal strength and notifies the listener
     * @param asu
     */
    @Override
    protected void inSignalStrengthChanged(int asu){
        // Converts the asu value to dBm, the unit inSignalStrengthsChanged stores in the same field.
        m_osCtx.osState().m_cellInfo.setRssi(General.convertGsmRssiToDbm(asu));
        // No comparison with the previous value: every callback pushes the state and notifies the
        // listener.
        m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
        if(m_osCtx.getOsLstnr() != null){
            m_osCtx.getOsLstnr().onCellSignalStrengthChanged(m_osCtx.osState());                    
        }
    }
    
    @Override
    protected void inSignalStrengthsChanged(SignalStrength signalStrength){
        // Stays 0 when a non-GSM reading has neither a CDMA nor an EVDO value in range.
        int result = 0;
        if(signalStrength.isGsm()){
            result = General.convertGsmRssiToDbm(signalStrength.getGsmSignalStrength()); 
        } else {
            // Only values from -119 to -1 dBm count as valid readings; zero, positive or lower
            // values are ignored.
            if(signalStrength.getCdmaDbm() < 0 && signalStrength.getCdmaDbm() >= -119){
                result = signalStrength.getCdmaDbm();
            }
            if(signalStrength.getEvdoDbm() < 0 && signalStrength.getEvdoDbm() >= -119){
                // Example: CDMA -85 and EVDO -90 give -90; CDMA -85 with EVDO -130 keeps -85.
                result = signalStrength.getEvdoDbm(); // overrides 
            }
        }
        m_osCtx.osState().m_cellInfo.setRssi(result);
        m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
        if(m_osCtx.getOsLstnr() != null){
            m_osCtx.getOsLstnr().onCellSignalStrengthChanged(m_osCtx.osState());                    
        }
    }
}
