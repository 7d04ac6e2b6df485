/*
 * An ItemizedOverlay that keeps SpotOverlayItems in insertion order. addOverlay appends an item
 * and calls populate, which makes the overlay ask size() and createItem(i) for each index.
 * createItem puts the item's background drawable under its category icon in a LayerDrawable
 * anchored at the bottom centre. A tap either opens the device location settings or shows the
 * item's title and snippet in a dialog. The Context is used for resource lookups, the settings
 * activity and the dialog.
 */
package com.bratenor.weandsf.spotslistui.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class SpotsMap extends ItemizedOverlay<SpotOverlayItem>
{
	private ArrayList<SpotOverlayItem> m_spotsList=new ArrayList<SpotOverlayItem>();
	private Context m_context;
	
	/**
	 * Leaves m_context null, and createItem and onTap both dereference it, so overlays that
	 * receive items need the two-argument constructor.
	 */
	public SpotsMap(Drawable defaultMarker) 
	{
		super(boundCenterBottom(defaultMarker));  
	}
	
	public SpotsMap(Drawable defaultMarker,Context context)
	{
		super(boundCenterBottom(defaultMarker));  
		m_context=context;
	}

	@Override
	protected SpotOverlayItem createItem(int i)
	{
		SpotOverlayItem spotItem=m_spotsList.get(i);

		Drawable spotIcon= m_context.getResources().getDrawable(spotItem.getCategoryListDrawableId());
		
		Drawable spotBackground= m_context.getResources().getDrawable(spotItem.getBackgroundDrawableId());
		// Layer order matters: the background is drawn first and the icon on top of it. A new
		// marker is built on each createItem call.
		LayerDrawable spotMarker = new LayerDrawable(new Drawable[] { spotBackground, spotIcon });  

		// boundCenterBottom sets the bounds so that the bottom centre of the marker sits on the
		// item's GeoPoint.
		spotItem.setMarker(boundCenterBottom(spotMarker));
		return spotItem;
	}

	@Override
	public int size()
	{
		return m_spotsList.size();
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		// Passes false whatever the shadow argument is, so no marker shadow is drawn.
		super.draw(canvas, mapView, false);
	}
	
	@Override
	public boolean onTap(int index)
	{
		// The index follows the same m_spotsList order that createItem used.
		if(m_spotsList.get(index).getSpotOverlayType()==SpotOverlayItem.SpotOverlayType.NO_LOCATION_SERVICES)
		{
			m_context.startActivity(new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
		else
		{
			OverlayItem item = m_spotsList.get(index);
			AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
			dialog.setTitle(item.getTitle());
			dialog.setMessage(item.getSnippet());
			dialog.show();
		}
		
		// Every tap is reported as handled, whichever branch ran.
		return true;
	}

	public void addOverlay(SpotOverlayItem overlay)
	{
		m_spotsList.add(overlay);
		// populate must follow each add so the overlay re-reads size and createItem; without it
		// the new item is neither drawn nor tappable.
		populate();
	}
}
