/*
 * Shows the cell connection icon in the spot list. Every constructor loads the same cell drawable,
 * and setCellImage then changes what it shows by setting the drawable level computed from the cell
 * info. No phone type gives the level of CELL_CONNECTION_OTHER, any roaming type gives the fixed
 * roaming level, and otherwise the cell type decides through General.fromWeANDSFCellType.
 */
package com.bratenor.ui.spotslist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeANDSFCellType;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiCellRoamingType;
import com.bratenor.ui.spotlist.R;
import com.bratenor.ui.spotslist.CellConnectionTypes;
import com.bratenor.ui.spotslist.General;

public class CellImageView extends ImageView
{
    private final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
    
    /**
     * Image level used for all three roaming types, checked before the cell type.
     */
    private static final int CELL_CONNECTION_ROAMING = 4;
    
    public CellImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setCellImageResource();
    }

    public CellImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setCellImageResource();
    }

    public CellImageView(Context context)
    {
        super(context);
        setCellImageResource();
    }

    private void setCellImageResource()
    {
        // Called from each constructor so that setCellImage, which only changes the level, has a
        // drawable to act on.
        setImageResource(R.drawable.ap_list_cell_icon);
    }
    public void setCellImage(WeFiCellInfo cellInfo)
    {
        int imageLevel = getImageLevel(cellInfo);
        // ImageView passes this level on to its current drawable.
        setImageLevel(imageLevel);
    }
    private int getImageLevel(WeFiCellInfo cellInfo)
    {
        int imageLevel;
        WeFiCellPhoneType cellPhoneType = cellInfo.getCellPhoneType();
        if (WeFiCellPhoneType.NONE.equals(cellPhoneType))
        {
            imageLevel = CellConnectionTypes.CELL_CONNECTION_OTHER.getCellConnTypeCode();
        }
        else
        {
            WeFiCellRoamingType roamingType = cellInfo.getCellRoamingType();
            // National, international and unknown-type roaming all count as roaming; any other
            // roaming type falls through to the cell type.
            boolean isRoaming = 
                    WeFiCellRoamingType.ROAMING_INTERNATIONAL.equals(roamingType) ||
                    WeFiCellRoamingType.ROAMING_NATIONAL.equals(roamingType)      ||
                    WeFiCellRoamingType.ROAMING_UNKNOWN_TYPE.equals(roamingType);

            if (isRoaming)
            {
                imageLevel = CELL_CONNECTION_ROAMING;
            }
            else
            {
                imageLevel = CellConnectionTypes.CELL_CONNECTION_OTHER.getCellConnTypeCode();
                WeANDSFCellType cellType = cellInfo.getCellType();
                // The level is the code of the connection type that General maps this cell type
                // to.
                imageLevel = General.fromWeANDSFCellType(cellType).getCellConnTypeCode();
                LOG.d("cell type is ", cellType, ", and the image level we chose for the icon is " + imageLevel);
            }
        }
        
        return imageLevel;
    }
}
