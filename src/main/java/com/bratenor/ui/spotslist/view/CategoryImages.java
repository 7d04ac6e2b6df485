/*
 * Pairs each access point category with two drawable resource ids, one for the status notification
 * and one for the spot list row. The constants hold the pairing, and a static map built from them
 * at class load turns a category into its constant. get is the lookup callers use; it returns NONE
 * and logs a warning for a category that no constant lists. Several categories share drawables,
 * for example PORTABLE reuses the transportation icons and WORKPLACE_SHARED the business ones.
 */
package com.bratenor.ui.spotslist.view;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.ui.spotlist.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each access point category to its notification and list drawables.
 */
public enum CategoryImages
{
    NONE                (WeANDSFApCategories.NONE, R.drawable.ic_stat_notify_unknown, R.drawable.ic_spot_image_wifi_sign),
    RESTAURANT          (WeANDSFApCategories.RESTAURANT, R.drawable.ic_stat_notify_resturant, R.drawable.ic_list_restaurant),
    TRANSPORTATION      (WeANDSFApCategories.TRANSPORTATION, R.drawable.ic_stat_notify_transportation, R.drawable.ic_list_transportation),
    LIBRARY             (WeANDSFApCategories.LIBRARY, R.drawable.ic_stat_notify_library, R.drawable.ic_list_library),
    HOTEL               (WeANDSFApCategories.HOTEL, R.drawable.ic_stat_notify_hotel, R.drawable.ic_list_hotel),
    COFFEESHOP          (WeANDSFApCategories.COFFEESHOP, R.drawable.ic_stat_notify_caffe, R.drawable.ic_list_coffee),
    OTHER               (WeANDSFApCategories.OTHER, R.drawable.ic_stat_notify_other, R.drawable.ic_list_other),
    EDUCATION           (WeANDSFApCategories.EDUCATION, R.drawable.ic_stat_notify_education, R.drawable.ic_list_education),
    AIRPORT             (WeANDSFApCategories.AIRPORT, R.drawable.ic_stat_notify_airport, R.drawable.ic_list_airport),
    ENTERTAINMENT       (WeANDSFApCategories.ENTERTAINMENT, R.drawable.ic_stat_notify_entertainment, R.drawable.ic_list_entertainment),
    SHOP                (WeANDSFApCategories.SHOP, R.drawable.ic_stat_notify_shop, R.drawable.ic_list_shopping),
    MEDICAL             (WeANDSFApCategories.MEDICAL, R.drawable.ic_stat_notify_medical, R.drawable.ic_list_medical),
    TOURIST             (WeANDSFApCategories.TOURIST, R.drawable.ic_stat_notify_tourist, R.drawable.ic_list_tourist),
    BIZ_CENTER          (WeANDSFApCategories.BIZ_CENTER, R.drawable.ic_stat_notify_biz, R.drawable.ic_list_biz),
    WEFI_PREMIUM        (WeANDSFApCategories.WEFI_PREMIUM, R.drawable.ic_stat_notify_other, R.drawable.ic_list_other),
    MUNICIPAL           (WeANDSFApCategories.MUNICIPAL, R.drawable.ic_stat_notify_municipal, R.drawable.ic_list_municipal),
    PORTABLE            (WeANDSFApCategories.PORTABLE, R.drawable.ic_stat_notify_transportation, R.drawable.ic_list_transportation),
    RESIDENTIAL_SHARED  (WeANDSFApCategories.RESIDENTIAL_SHARED, R.drawable.ic_stat_notify_res_share, R.drawable.ic_list_res_share),
    WORKPLACE_SHARED    (WeANDSFApCategories.WORKPLACE_SHARED, R.drawable.ic_stat_notify_biz, R.drawable.ic_list_biz);

    /**
     * Key for the static lookup map; each constant lists a different category, so the map holds
     * one entry per constant.
     */
    private final WeANDSFApCategories   m_category;
    private final int                   m_notifDrawableId;
    private final int                   m_listDrawableId;

//---------------------- START lookup ----------------------
public static CategoryImages get(WeANDSFApCategories category)
{
    // Looks the category up in the map filled by the static block; for example get(HOTEL) yields
    // HOTEL, whose list drawable is ic_list_hotel.
    CategoryImages catImage = s_lookup.get(category);
    if(catImage == null)
    {
        // Unknown category: fall back to NONE
        catImage = NONE;
        LOG.w("There is no image for category ", category.getDisplayName());
    }
    
    // Never null when it returns: either the mapped constant or NONE.
    return catImage;
}
protected final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
/**
 * Declared after the constants, so it is still null while the enum constructor runs; the
 * constructor does not touch it, and the static block below fills it once all constants exist.
 */
private static final Map<WeANDSFApCategories, CategoryImages> s_lookup = new HashMap<WeANDSFApCategories , CategoryImages>();
static 
{
    // Walks the constants in declaration order and keys each by its category; if two constants
    // shared a category, the later one would win, since put replaces the earlier entry.
    for (CategoryImages c : EnumSet.allOf( CategoryImages.class)) 
    {
        s_lookup.put(c.getCategory(), c);
    }
}
//---------------------- END lookup ----------------------
//
//---------------------- START enum constructor ----------------------
CategoryImages( WeANDSFApCategories category, int notifDrawableId, int listDrawableId )
{
    // Stores the resource ids as given; nothing here checks that they exist.
    m_category = category;
    m_notifDrawableId = notifDrawableId;
    m_listDrawableId = listDrawableId;
}
//---------------------- END enum constructor ----------------------

//---------------------------------------------------
//------------------- Getters ---------------------
//---------------------------------------------------
public WeANDSFApCategories getCategory()
{
    return m_category;
}
public int getNotifDrawableId()
{
    return m_notifDrawableId;
}
public int getListDrawableId()
{
    return m_listDrawableId;
}
}
