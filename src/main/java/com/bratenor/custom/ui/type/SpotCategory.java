/*
 * Maps each spot category to the drawable resource id the UI shows for it; the id is fixed per
 * constant when the enum loads and is read back through the getter.
 */
package com.bratenor.custom.ui.type;

import com.bratenor.custom.ui.R;

/**
 *
 * Distinct categories of spots in terms of UI display
 *
 *
 */

public enum SpotCategory {


    /**
     * NONE uses the wifi-sign image rather than one of the list icons the other categories use.
     */
    NONE(R.drawable.ic_spot_image_wifi_sign),
    RESTAURANT(R.drawable.ic_list_restaurant),
    TRANSPORTATION(R.drawable.ic_list_transportation),
    LIBRARY(R.drawable.ic_list_library),
    HOTEL(R.drawable.ic_list_hotel),
    COFFEESHOP(R.drawable.ic_list_coffee),
    OTHER(R.drawable.ic_list_other),

    EDUCATION(R.drawable.ic_list_education),
    AIRPORT(R.drawable.ic_list_airport),
    ENTERTAINMENT(R.drawable.ic_list_entertainment),
    SHOP (R.drawable.ic_list_shopping),
    MEDICAL(R.drawable.ic_list_medical),
    TOURIST(R.drawable.ic_list_tourist),
    BIZ_CENTER(R.drawable.ic_list_biz),

    /**
     * Some constants share an icon: WEFI_PREMIUM uses OTHER's, PORTABLE uses TRANSPORTATION's and
     * WORKPLACE_SHARED uses BIZ_CENTER's, so a drawable id can't be mapped back to one category.
     */
    WEFI_PREMIUM(R.drawable.ic_list_other),

    MUNICIPAL(R.drawable.ic_list_municipal),
    PORTABLE(R.drawable.ic_list_transportation),

    RESIDENTIAL_SHARED(R.drawable.ic_list_res_share),
    WORKPLACE_SHARED(R.drawable.ic_list_biz);

    private final int m_categoryDrawableId;

    // ---------- PUBLIC METHODS ----------

    SpotCategory(int drawableId){
        m_categoryDrawableId = drawableId;
    }

    public int getCategoryDrawableId(){return m_categoryDrawableId;}
}
