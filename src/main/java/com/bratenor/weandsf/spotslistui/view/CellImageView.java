/*
 * Image view for a cellular connection that is always created showing the ap_list_cell_icon
 * drawable, whichever constructor the layout inflater or code uses. setCellImage then passes an
 * image level to that drawable. The level comes from getImageLevel, which returns the 3G
 * connection code for every cell type and reads the type only for its debug log.
 */
package com.bratenor.weandsf.spotslistui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeANDSFCellInfo;
import com.bratenor.sdk.common.WeANDSFCellType;
import com.bratenor.weandsf.spotslistui.CellConnectionTypes;
import com.bratenor.weandsf.spotslistui.R;

public class CellImageView extends ImageView {
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WeANDSFSpots);

    public CellImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCellImageResource();
    }

    public CellImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCellImageResource();
    }

    public CellImageView(Context context) {
        super(context);
        setCellImageResource();
    }

    private void setCellImageResource() {
        setImageResource(R.drawable.ap_list_cell_icon);
    }

    /**
     * A null cellInfo throws NullPointerException in getImageLevel before any level is set.
     */
    public void setCellImage(WeANDSFCellInfo cellInfo) {
        int imageLevel = getImageLevel(cellInfo);
        setImageLevel(imageLevel);
    }

    private int getImageLevel(WeANDSFCellInfo cellInfo) {
        int cellTypeIcon = CellConnectionTypes.CELL_CONNECTION_3G.getCellConnTypeCode();
        WeANDSFCellType cellType = cellInfo.getCellType();
        LOG.d("cell type is ", cellType, ", and the image level we chose for the icon is " + cellTypeIcon);
        return cellTypeIcon;
    }
}
