/*
 * Adapts a venue list for a ListView and adds one trailing "location not listed" row after the
 * venues. Row count, view type and item lookup all rely on that last position being equal to the
 * list size. Venue rows are recycled with a view holder, and the trailing row reuses one view
 * inflated in the constructor.
 */
package com.bratenor.ui.base.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bratenor.sdk.common.Venue;
import com.bratenor.ui.base.R;

import java.util.List;

public class UgmVenuesAdapter extends BaseAdapter implements ListAdapter {
	public static final int VIEW_TYPE_VENUE = 0;
	public static final int VIEW_TYPE_NOT_LISTED = 1;

	private List<Venue> m_data;
	private Context m_context;
	private LayoutInflater m_inflater;
	/**
	 * Inflated once and returned for the trailing row on every call, so it is never recycled or
	 * rebuilt.
	 */
	private View m_locationNotListedView;

	public UgmVenuesAdapter(Context context, List<Venue> venues) {
		m_data = venues;
		m_context = context;
		m_inflater = LayoutInflater.from(context);
		m_locationNotListedView = m_inflater.inflate(R.layout.ugm_venue_not_listed, null);
	}

	@Override
	public int getCount() {
		// One extra row for the "not listed" entry, e.g. 3 venues give 4 rows, where positions 0
		// to 2 are venues and 3 is the entry; a null list gives no rows at all.
		return m_data == null ? 0 : m_data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The trailing row has no item, so callers must tell it apart by view type, not by
		// getItem.
		Object item = null;
		if (getItemViewType(position) == VIEW_TYPE_VENUE) {
			item = m_data.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Declaring two types makes the ListView recycle views per type, so a convertView handed
		// to a venue row always carries a VenueViewHolder tag.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// the last row is the "location not listed" entry
		int viewType = VIEW_TYPE_VENUE;
		if (position == m_data.size()) {
			viewType = VIEW_TYPE_NOT_LISTED;
		}
		return viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		switch (getItemViewType(position)) {
		case VIEW_TYPE_NOT_LISTED:
			resultView = m_locationNotListedView;
			break;
		case VIEW_TYPE_VENUE:
			VenueViewHolder holder;
			// A fresh venue row is inflated once and caches its two TextViews in the view's tag;
			// recycled rows reuse that tag.
			if (resultView == null) {
				resultView = m_inflater.inflate(R.layout.ugm_venue_list_item, null);
				holder = new VenueViewHolder();
				holder.name = (TextView) resultView.findViewById(R.id.venue_name);
				holder.proximity = (TextView) resultView.findViewById(R.id.venue_proximity);
				resultView.setTag(holder);
			} else {
				holder = (VenueViewHolder) resultView.getTag();
			}
			Venue venue = (Venue)getItem(position);
			holder.name.setText(venue.getName());
			// Builds e.g. "(120 " + the meters string + ")" for a venue at distance 120.
			StringBuilder proximityText = new StringBuilder("(");
			proximityText.append(venue.getLocation().getDistance()).append(" ")
			.append(m_context.getString(R.string.ugmMeters)).append(")");
			holder.proximity.setText(proximityText.toString());
			break;
		default:
		}
		
		return resultView;
	}

	private static class VenueViewHolder {
		TextView name;
		TextView proximity;
	}
}
