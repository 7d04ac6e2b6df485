/*
 * Adapts a WeFiCellInfoGetter to the engine's WfCellItf cell-network interface, mostly by
 * forwarding each query and logging the result. When the getter returns null it substitutes a
 * default: UNKNOWN enums, or -1 for GSM and CDMA location fields. For a null service state it
 * falls back to the telephony manager. Conversions to engine enums go through CrossConversion.
 * OPN, priority and reselection queries return fixed values, and the third-party info is a plain
 * field set from outside.
 */
package com.bratenor.engine.cell;

import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.bratenor.types.Wf3rdPartyInfo;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.TelephonyMngrItf;
import com.bratenor.sdk.common.WeANDSFCellType;
import com.bratenor.sdk.common.WeFiCellInfoGetter;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiCellServiceState;
import com.bratenor.types.Wf3rdPartyInfoItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.opn.WfOpnCellItf;

public class AndroidCellImpl implements WfCellItf {
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CELL_IMPL);

    /**
     * Every getter reads through this object on each call; nothing is cached here.
     */
    private WeFiCellInfoGetter m_cellInfo;
    /**
     * Null until Set3rdPartyInfo is called; only Get3rdPartyInfo reads it.
     */
    private Wf3rdPartyInfo m_weFi3rdPartyNetworkInfo;

    public AndroidCellImpl(WeFiCellInfoGetter cellInfo) {
        m_cellInfo = cellInfo;
    }

    @Override
    public String GetApn() {
        return m_cellInfo.getApn();
    }

    @Override
    public String GetName() {
        String retVal = m_cellInfo.getCurrentNetworkOperatorName();
        LOG.d("AndroidCellImpl.GetName returning ", retVal);
        return retVal;
    }

    @Override
    public TCellNetworkType GetNetworkType() {
        TCellNetworkType retVal = TCellNetworkType.CNT_UNKNOWN;

        // The roaming type is fetched twice, once for the check and once to convert; if it is null
        // the result stays CNT_UNKNOWN.
        if (m_cellInfo.getCellRoamingType() != null) {
            retVal = CrossConversion.fromWeFiCellRoamingType(m_cellInfo.getCellRoamingType());
        }
        LOG.d("AndroidCellImpl.GetNetworkType returning ", retVal);
        return retVal;
    }

    @Override
    public int GetRssi_dBm() {
        int retVal = m_cellInfo.getRssi();
        LOG.d("AndroidCellImpl.getRssi returning " + retVal);
        return retVal;
    }

    @Override
    public boolean IsDataAvailable() {
        return m_cellInfo.isDataAvailable();
    }

    @Override
    public String GetSubscriberId() {
        String sId = m_cellInfo.getSubscriberId();
        LOG.d("AndroidCellImpl.GetSubscriberId returning ", sId);
        return sId;
    }

    @Override
    public TCellSubTech GetSubTech() {
        WeANDSFCellType subCellTech = m_cellInfo.getCellType();
        TCellSubTech subTech = TCellSubTech.CST_UNKNOWN;
        // A null cell type gives CST_UNKNOWN instead of a conversion.
        if(subCellTech != null) {
            LOG.d("AndroidCellImpl.GetSubTech returning ", subCellTech.name(), " with value: ", String.valueOf(subCellTech.getValue()));
            subTech = CrossConversion.fromWeANDSFCellType(subCellTech);
        }
        else{
            LOG.d("AndroidCellImpl.GetSubTech returning null");
        }
        return subTech;
    }

    @Override
    public TCellTech GetTech() {
        WeFiCellPhoneType cellTech = m_cellInfo.getCellPhoneType();
        TCellTech tech = TCellTech.CTC_UNKNOWN;
        if (cellTech != null) {
            if (WeFiCellPhoneType.SIP.equals(cellTech)
                    || WeFiCellPhoneType.NONE.equals(cellTech)) { // for SIP or NONE, derive the tech from the cell identity
                // The GSM identity is checked first, so if both identities exist the tech is
                // CTC_GSM; with neither it stays CTC_UNKNOWN.
                if (m_cellInfo.getGsmCellIdentity() != null) {
                    // gsmCellIdentity is valid
                    tech = TCellTech.CTC_GSM;
                } else if (m_cellInfo.getCdmaCellIdentity() != null) {
                    // cdmaCellIdentity is valid
                    tech = TCellTech.CTC_CDMA;
                }
            } else {
                tech = CrossConversion.fromWeFiCellPhoneType(cellTech);
            }
        }
        // The log is split so that name() and getValue() are never called on a null phone type.
        if (cellTech != null) {
            LOG.d("AndroidCellImpl.GetTech returning ", tech,
                    ", cellInfo.getCellPhoneType returned: ", cellTech.name(), " (", cellTech.getValue(), ")");
        } else {
            LOG.d("AndroidCellImpl.GetTech returning ", tech,
                    ", cellInfo.getCellPhoneType returned null");
        }
        return tech;
    }

    @Override
    public boolean IsCellAround() {
        boolean ans = false;
        WeFiCellServiceState cellServiceState = m_cellInfo.getCellServiceState();
        // Only IN_SERVICE counts as a cell being around; the other listed states, and any value
        // the switch does not list, leave ans false.
        if (cellServiceState != null) {
            // cellServiceState is valid
            switch (cellServiceState) {
                case IN_SERVICE: {
                    ans = true;
                    break;
                }
                case OUT_OF_SERVICE:
                case EMERGENCY_ONLY:
                case POWER_OFF: {
                    ans = false;
                    break;
                }
            }
        } else {
            // Can't determine clearly
            TelephonyMngrItf tm = OsObjects.factory().telephonyMgr();
            // 0 means data disconnected / no data activity
            if ((tm.getCellLocation() != null) || (tm.getDataState() != 0) || (tm.getDataActivity() != 0)) {
                // Any one signal is enough: a known cell location, a nonzero data state or nonzero
                // data activity. For example, a null location with data state 2 still returns
                // true.
                ans = true;
            }

            LOG.d("AndroidCellImpl.IsCellAround: cellServiceState received null");
        }

        return ans;
    }

    @Override
    public int GetGsmPlmn() {
        int retVal = m_cellInfo.getCurrentNetworkOperatorId();
        LOG.d("AndroidCellImpl.GetGsmPlmn returning " + retVal);
        return retVal;
    }

    @Override
    public int GetGsmLac() {
        // -1 is the value used when there is no GSM identity; GetGsmCid uses the same default.
        int retVal = -1;
        GsmCellLocation gsmCellLoc = m_cellInfo.getGsmCellIdentity();
        if (gsmCellLoc != null) {
            retVal = gsmCellLoc.getLac();
        }
        LOG.d("AndroidCellImpl.GetGsmLac returning " + retVal);
        return retVal;
    }

    @Override
    public int GetGsmCid() {
        int retVal = -1;
        GsmCellLocation gsmCellLoc = m_cellInfo.getGsmCellIdentity();
        if (gsmCellLoc != null) {
            retVal = gsmCellLoc.getCid();
        }
        LOG.d("AndroidCellImpl.GetGsmCid returning " + retVal);
        return retVal;
    }

    @Override
    public int GetCdmaSid() {
        // Returns -1 without a CDMA identity. GetCdmaNid and GetCdmaBsid follow the same pattern
        // and fetch the identity again on each call.
        int retVal = -1;
        CdmaCellLocation cdmaCellLoc = m_cellInfo.getCdmaCellIdentity();
        if (cdmaCellLoc != null) {
            retVal = cdmaCellLoc.getSystemId();
        }
        LOG.d("AndroidCellImpl.GetCdmaSid returning " + retVal);
        return retVal;
    }

    @Override
    public int GetCdmaNid() {
        int retVal = -1;
        CdmaCellLocation cdmaCellLoc = m_cellInfo.getCdmaCellIdentity();
        if (cdmaCellLoc != null) {
            retVal = cdmaCellLoc.getNetworkId();
        }
        LOG.d("AndroidCellImpl.GetCdmaNid returning " + retVal);
        return retVal;
    }

    @Override
    public int GetCdmaBsid() {
        int retVal = -1;
        CdmaCellLocation cdmaCellLoc = m_cellInfo.getCdmaCellIdentity();
        if (cdmaCellLoc != null) {
            retVal = cdmaCellLoc.getBaseStationId();
        }
        LOG.d("AndroidCellImpl.GetCdmaBsid returning " + retVal);
        return retVal;
    }

    @Override
    public WfOpnCellItf GetOpn() {
        return null;
    }

    @Override
    public void SetOpn(WfOpnCellItf opn) {
        // Only null is accepted; any other OPN throws, so GetOpn's null always matches what was
        // set.
        if (opn != null) {
            throw new UnsupportedOperationException("AndroidCellImpl.SetOpn: Not support get opn != null");
        }
    }

    /**
     * Fixed values that do not depend on the cell data: grade 0 here, zero reselect
     * recommendations and priority index -1 below.
     */
    @Override
    public int GetPriorityGrade() {
        return 0;
    }

    @Override
    public Wf3rdPartyInfoItf Get3rdPartyInfo() {
        return m_weFi3rdPartyNetworkInfo;
    }

    public void Set3rdPartyInfo(Wf3rdPartyInfo info) {
        m_weFi3rdPartyNetworkInfo = info;
    }

    @Override
    public TConnType GetConnType() {
        // Always CNT_CELL, whatever state the getter reports.
        return TConnType.CNT_CELL;
    }

    @Override
    public int GetNumReselectRecommendations() {
        return 0;
    }

    @Override
    public int GetPriorityIndex() {
        return -1;
    }

}
