/*
 * Maps each access-point category from the SDK to two drawable ids, one for notification icons and
 * one for spot-list icons. A static table keyed by category is filled once from every constant,
 * and get() looks a category up in it, returning NONE and logging a warning when nothing matches.
 * Some categories share drawables with others, so the same icon can stand for more than one
 * category.
 */
package com.bratenor.weandsf.spotslistui.view;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.weandsf.spotslistui.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CategoryImages {
	NONE(WeANDSFApCategories.NONE, R.drawable.ic_stat_notify_unknown, R.drawable.ic_spot_image_wifi_sign), 
	RESTAURANT (WeANDSFApCategories.RESTAURANT, R.drawable.ic_stat_notify_resturant, R.drawable.ic_list_restaurant), 
	TRANSPORTATION (WeANDSFApCategories.TRANSPORTATION, R.drawable.ic_stat_notify_transportation, R.drawable.ic_list_transportation), 
	LIBRARY (WeANDSFApCategories.LIBRARY, R.drawable.ic_stat_notify_library, R.drawable.ic_list_library), 
	HOTEL (WeANDSFApCategories.HOTEL, R.drawable.ic_stat_notify_hotel, R.drawable.ic_list_hotel), 
    COFFEESHOP(WeANDSFApCategories.COFFEESHOP, R.drawable.ic_stat_notify_caffe, R.drawable.ic_list_coffee),
	OTHER (WeANDSFApCategories.OTHER, R.drawable.ic_stat_notify_other, R.drawable.ic_list_other), 
	EDUCATION (WeANDSFApCategories.EDUCATION, R.drawable.ic_stat_notify_education, R.drawable.ic_list_education), 
	AIRPORT (WeANDSFApCategories.AIRPORT, R.drawable.ic_stat_notify_airport, R.drawable.ic_list_airport), 
	ENTERTAINMENT (WeANDSFApCategories.ENTERTAINMENT, R.drawable.ic_stat_notify_entertainment, R.drawable.ic_list_entertainment), 
	SHOP (WeANDSFApCategories.SHOP, R.drawable.ic_stat_notify_shop, R.drawable.ic_list_shopping), 
	MEDICAL (WeANDSFApCategories.MEDICAL, R.drawable.ic_stat_notify_medical, R.drawable.ic_list_medical), 
	TOURIST (WeANDSFApCategories.TOURIST, R.drawable.ic_stat_notify_tourist, R.drawable.ic_list_tourist), 
	BIZ_CENTER (WeANDSFApCategories.BIZ_CENTER, R.drawable.ic_stat_notify_biz, R.drawable.ic_list_biz), 
	/**
	 * Uses the same drawables as OTHER, so these spots look like OTHER spots in notifications and
	 * lists.
	 */
	WEFI_PREMIUM (WeANDSFApCategories.WEFI_PREMIUM, R.drawable.ic_stat_notify_other, R.drawable.ic_list_other), 
    MUNICIPAL(WeANDSFApCategories.MUNICIPAL, R.drawable.ic_stat_notify_municipal, R.drawable.ic_list_municipal), 
    /**
     * Reuses the transportation drawables, and WORKPLACE_SHARED below reuses the BIZ_CENTER ones.
     */
    PORTABLE(WeANDSFApCategories.PORTABLE, R.drawable.ic_stat_notify_transportation, R.drawable.ic_list_transportation), 
    RESIDENTIAL_SHARED(WeANDSFApCategories.RESIDENTIAL_SHARED, R.drawable.ic_stat_notify_res_share, R.drawable.ic_list_res_share), 
    WORKPLACE_SHARED(WeANDSFApCategories.WORKPLACE_SHARED, R.drawable.ic_stat_notify_biz, R.drawable.ic_list_biz),  
	;
    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

	
	private final WeANDSFApCategories m_category;
	private final int m_notifDrawableId;
	private final int m_listDrawableId;
	
	/**
	 * Filled in the static block below, which runs after all constants are built, so getCategory()
	 * already returns each constant's category; if two constants carried one category, the later
	 * constant in declaration order would win.
	 */
	private static final Map<WeANDSFApCategories, CategoryImages> s_lookup = new HashMap<WeANDSFApCategories, CategoryImages>();
	static {
	     for(CategoryImages c : EnumSet.allOf(CategoryImages.class)) {
	          s_lookup.put(c.getCategory(), c);
	     }
	}
	/**
	 * A category with no entry, including null (HashMap.get returns null for it), resolves to
	 * NONE, so callers always get a usable pair of drawable ids.
	 */
	public static CategoryImages get(WeANDSFApCategories category) { 
		CategoryImages catImage = s_lookup.get(category);
		if (catImage == null) {
			catImage = CategoryImages.NONE;
			LOG.w("There is no image for category ");
		}
		
		return catImage;
	}
	
	private CategoryImages(WeANDSFApCategories category, int notifDrawableId, int listDrawableId) {
		m_category = category;
		m_notifDrawableId = notifDrawableId;
		m_listDrawableId = listDrawableId;
	}

	public WeANDSFApCategories getCategory() {
		return m_category;
	}
	
	public int getNotifDrawableId() {
		return m_notifDrawableId;
	}
	
	public int getListDrawableId() {
		return m_listDrawableId;
	}
}
