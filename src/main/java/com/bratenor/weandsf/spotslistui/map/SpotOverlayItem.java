/*
 * A map marker item that holds a network category and a display type, and the type decides which
 * drawables the item reports. The display type is WIFI by default, or MY_LOCATION or
 * NO_LOCATION_SERVICES. For WIFI items the icon comes from CategoryImages for the category, and
 * the background depends on whether the category is NONE. SpotsMap reads both drawable ids each
 * time it builds the item's marker.
 */
package com.bratenor.weandsf.spotslistui.map;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.weandsf.spotslistui.R;
import com.bratenor.weandsf.spotslistui.view.CategoryImages;

public class SpotOverlayItem extends OverlayItem
{
	public static enum SpotOverlayType{WIFI,MY_LOCATION,NO_LOCATION_SERVICES};
	private final WeANDSFApCategories m_category;
	private SpotOverlayType m_spotOverlayType;
	
	public SpotOverlayItem(GeoPoint point, String title, String snippet, WeANDSFApCategories category,Context context) 
	{
		super(point, title, snippet);
		
		// A null category is stored as NONE, so both drawable getters never see null, and such a
		// WIFI item gets the green background.
		if(category==null)
			m_category=WeANDSFApCategories.NONE;
		else
			m_category=category;
		// Every item starts as WIFI. The type is read only when SpotsMap.createItem builds the
		// marker, so a later change shows only once the item is created again.
		m_spotOverlayType=SpotOverlayType.WIFI;
	}

	public WeANDSFApCategories getCategery()
	{
		return m_category;
	}
	
	public int getCategoryListDrawableId()
	{
		
		// The two special types take precedence over the category. For example, a MY_LOCATION item
		// returns my_location whatever its category, and getBackgroundDrawableId returns the same
		// id, so both marker layers are the same image.
		return 	m_spotOverlayType==SpotOverlayType.MY_LOCATION	?
				R.drawable.my_location							:
				m_spotOverlayType==SpotOverlayType.NO_LOCATION_SERVICES?
				R.drawable.map_requires_location_services:
					
				CategoryImages.get(m_category).getListDrawableId();
			
	}
	
	public int getBackgroundDrawableId()
	{
		return	m_spotOverlayType==SpotOverlayType.MY_LOCATION	?
					R.drawable.my_location							:
				
				m_spotOverlayType==SpotOverlayType.NO_LOCATION_SERVICES?
				R.drawable.map_requires_location_services:
				
				m_category==WeANDSFApCategories.NONE?
				R.drawable.ic_spot_image_green_dark_bkgr			:
				R.drawable.blue_base;
		
	}
	
	
	
	public SpotOverlayType getSpotOverlayType()
	{
		return m_spotOverlayType;
	}

	public void setSpotOverlayType(SpotOverlayType spotOverlayType)
	{
		this.m_spotOverlayType = spotOverlayType;
	}
}
