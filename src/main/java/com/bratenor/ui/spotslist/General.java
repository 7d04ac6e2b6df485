package com.bratenor.ui.spotslist;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeANDSFCellType;

public class General {
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

    /**
     * Converts each of the WeANDSFCellType cell types to one of the types that we show to the user.
     * @param cellType WeANDSFCellType to convert to CellConnectionTypes
     * @return One of the CellConnectionTypes types
     */
    public static CellConnectionTypes fromWeANDSFCellType(WeANDSFCellType cellType) {
        // Cell types not listed below keep this default.
        CellConnectionTypes returnValue = CellConnectionTypes.CELL_CONNECTION_OTHER;
        // Switching on a null enum throws NullPointerException, so cellType must not be null.
        switch (cellType) {
         //cellular 2G networks:
            case GPRS:
            case EDGE:
            case CDMA:
                returnValue = CellConnectionTypes.CELL_CONNECTION_2G;
                break;

         // cellular 3G networks:
            case UMTS:
            case HSPA:
            case HSUPA:
            case HSDPA:
            case EVDO_0:
            case EVDO_A:
            case EVDO_B:
            case EHRPD:
            case IDEN:
            case TYPE_1xRTT:
                returnValue = CellConnectionTypes.CELL_CONNECTION_3G;
                break;

         // cellular 4G networks:
            case LTE:
            // HSPAP is shown as 4G, not with the other HSPA types as 3G.
            case HSPAP:
                returnValue = CellConnectionTypes.CELL_CONNECTION_4G;
                break;
            default:
                // After this log line, the method returns CELL_CONNECTION_OTHER.
                LOG.e("cellType ", cellType, " can't be converted to CellConnectionTypes, returning CELL_CONNECTION_NO_SIGNAL");
                break;
        }
        return returnValue;
    }
}
