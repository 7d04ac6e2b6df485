/*
 * Backs a list of nearby networks, picking a row layout and filling it according to whether each
 * entry is Wi-Fi, WiMAX or cellular. getItemViewType classifies each entry by its runtime class
 * into a NetworkType code. getView maps that code back, inflates or reuses a row, and hands it to
 * setWifiInfo or setCellInfo. Those fill the name, icon, signal level, a quality string and a
 * status line. Counts and items come from the adapter's own m_spotsList rather than the
 * ArrayAdapter storage, which updateSpotsList replaces. Failures while binding a row are reported
 * and the view is still returned.
 */
package com.bratenor.weandsf.spotslistui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeANDSFCellInfo;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFWifiInfo;
import com.bratenor.sdk.common.WeANDSFWimaxInfo;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiSignalStrength;
import com.bratenor.weandsf.spotslistui.view.CellImageView;
import com.bratenor.weandsf.spotslistui.view.SpotImageView;

import java.util.List;

/**
 * Custom Spots list adapter
 *
 */
public class SpotsListAdapter extends ArrayAdapter<WeANDSFNetworkInfo> {

	/**
	 * Constructor
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public SpotsListAdapter(Context context, int textViewResourceId,
			List<WeANDSFNetworkInfo> objects) {
		super(context, textViewResourceId, objects);
		// This reference, not the superclass copy, is what getCount, getItemViewType and getView
		// read.
		this.m_spotsList = objects;
		this.m_context = context;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// Counting from m_spotsList keeps the row count consistent with the list set by
		// updateSpotsList.
		return m_spotsList.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// Four row types match the NetworkType codes 0 to 3; getItemViewType must return values in
		// that range for view recycling to work.
		return 4;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int pos) {
		
		WeANDSFNetworkInfo netInfo = m_spotsList.get(pos);
		int type; 
		
		// Entries of any other class fall through to UNKNOWN (0).
		if (netInfo instanceof WeANDSFWifiInfo) {
			type = NetworkType.WIFI.m_value;
		} else if (netInfo instanceof WeANDSFWimaxInfo) {
			type = NetworkType.WIMAX.m_value;
		} else if (netInfo instanceof WeANDSFCellInfo) {
			type = NetworkType.CELL.m_value;
		} else {
			type = NetworkType.UNKNOWN.m_value;
		}
		return type;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View itemView = convertView;
		
		try {

			WeANDSFNetworkInfo netInfo = m_spotsList.get(position);
		
			// The view type round-trips through NetworkType, e.g. a WeANDSFCellInfo yields 3,
			// which getType turns back into CELL.
			switch (NetworkType.getType(this.getItemViewType(position))){
				case WIFI :
					if (itemView == null){
						// A recycled convertView is reused as is; the framework only passes one of
						// the same view type, so its layout already matches.
						itemView = LayoutInflater.from(m_context).inflate(R.layout.spots_list_item_wifi, null); 
					}
					setWifiInfo((WeANDSFWifiInfo)netInfo, itemView);
					break;

				case WIMAX: 
					if (itemView == null){
						// WiMAX rows reuse the Wi-Fi layout, but setWimaxInfo sets nothing, so
						// such a row shows only what the layout or recycled view already holds.
						itemView = LayoutInflater.from(m_context).inflate(R.layout.spots_list_item_wifi, null); 
					}
					setWimaxInfo((WeANDSFWimaxInfo)netInfo, itemView);
					break;

				case CELL:
					if (itemView == null){
						itemView = LayoutInflater.from(m_context).inflate(R.layout.spots_list_item_cell, null); 
					}
					setCellInfo((WeANDSFCellInfo)netInfo, itemView);
					break;
					
				default:
					break;
			}
		
		} catch (Throwable thr){
			
			// Any failure while binding is reported rather than thrown, and the row is returned
			// even if only partly filled.
			ErrorReportsMngr.errorReport(thr);
		}
		
		return itemView;
	}
	
	/**
	 * update spots list
	 * @param spotsList - new spots list
	 */
	void updateSpotsList(List<WeANDSFNetworkInfo> spotsList){
		// Only the reference changes; nothing here tells the list to redraw.
		this.m_spotsList = spotsList;
	}
	
	private List<WeANDSFNetworkInfo> m_spotsList;
	private Context m_context;

	private void setWifiInfo(WeANDSFWifiInfo wifiInfo, View view) throws Exception {

		((TextView)view.findViewById(R.id.spotName)).setText(
				(TextUtils.isEmpty(wifiInfo.getSSID())?    			
    					m_context.getString(R.string.unknownSsid):wifiInfo.getSSID()));
		
		((SpotImageView)view.findViewById(R.id.spotIcon)).setNewSpotImage(wifiInfo);		
	
		ImageView signalImageView = (ImageView)view.findViewById(R.id.spotSignalImage);
		// The signal icon's level is the strength bucket converted from the RSSI using the Wi-Fi
		// scale.
		signalImageView.setImageLevel(WeFiSignalStrength.convertDbmToSignalStrength(wifiInfo.getRssi(), WeFiDataConnectionType.WIFI).getValue());
		

		// The quality line reads rank/better-than/RSSI, e.g. a rank of 2, better-than value 1 and
		// RSSI -67 show as "2/1/-67".
		String qualityVal = 
				String.valueOf(wifiInfo.getPriorityRank()) + "/" + 
				String.valueOf(wifiInfo.getSubstantiallyBetterThan()) + "/" + 
				String.valueOf(wifiInfo.getRssi());
				
		((TextView)view.findViewById(R.id.spotQualityValue)).setText(qualityVal);


		
		TextView status = (TextView)view.findViewById(R.id.spotStatusLine);
		setWifiStatus(wifiInfo, status);
	}

	private void setWimaxInfo(WeANDSFWimaxInfo wimaxInfo, View view) {
	}
	
	private void setCellInfo(WeANDSFCellInfo cellInfo, View view) throws Exception {
		
		((TextView)view.findViewById(R.id.spotName)).setText(
				(TextUtils.isEmpty(cellInfo.getCurrentNetworkOperatorName())?    			
    					m_context.getString(R.string.cellNetworkNoCellularCarrier):cellInfo.getCurrentNetworkOperatorName()));
		
		((CellImageView)view.findViewById(R.id.spotIcon)).setCellImage(cellInfo);
		
		ImageView signalImageView = (ImageView)view.findViewById(R.id.spotSignalImage);
		// Cellular RSSI is converted using the MOBILE scale, unlike the Wi-Fi rows.
		signalImageView.setImageLevel(WeFiSignalStrength.convertDbmToSignalStrength(cellInfo.getRssi(), WeFiDataConnectionType.MOBILE).getValue());
		
		String qualityVal = 
				String.valueOf(cellInfo.getPriorityRank()) + "/" + 
				String.valueOf(cellInfo.getSubstantiallyBetterThan()) + "/" + 
				String.valueOf(cellInfo.getRssi());
				
		((TextView)view.findViewById(R.id.spotQualityValue)).setText(qualityVal);
		
		TextView status = (TextView)view.findViewById(R.id.spotStatusLine);
		setCellStatus(cellInfo, status);
	}

	/**
	 * Get ap details
	 * @param apInfo - the specific AP
	 * @return ap details
	 */
	private String getWiFiDetails(WeANDSFWifiInfo apInfo) {
		String details;
		// The status text combines the canonical name and the category, built through
		// BaseUtil.buildStr.
		details = BaseUtil.buildStr(apInfo.getCanonicalName(), " ", apInfo.getCategory());
		return details;
	}

	/**
	 * Set the wifi access point status
	 * 
	 * @param apInfo
	 *            A reference to WeFi WifiAccessPoint
	 * @param statusTextView
	 *            The status label
	 */
	private void setWifiStatus(WeANDSFWifiInfo apInfo, TextView statusTextView) {
		// Errors here are reported and swallowed, so the rest of the Wi-Fi row still counts as
		// bound; setCellStatus has no such guard and its errors reach getView's catch.
		try {
			statusTextView.setText(getWiFiDetails(apInfo));
			statusTextView.setVisibility(View.VISIBLE);
		} catch (Throwable thr) {
			ErrorReportsMngr.errorReport(thr);
		}
	}

	
	/**
	 * Set cell network status
	 * 
	 * @param statusTextView
	 *            The status label
	 */
	private void setCellStatus(WeANDSFCellInfo cellInfo, TextView statusTextView) {
		String statusStr = BaseUtil.buildStr(cellInfo.getCanonicalName(), " ");			
		statusTextView.setText(statusStr);
		statusTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * These codes double as the adapter's view types. getType maps any out-of-range value to
	 * UNKNOWN instead of throwing.
	 */
	private enum NetworkType {
		
		UNKNOWN (0), 
		WIFI (1), 
		WIMAX (2),  
		CELL(3);
		
		private int m_value;
		
		private NetworkType(int value){
			this.m_value = value;
		}
		
		static NetworkType getType(int value){
			NetworkType netType;
			
			switch (value) {
			case 1:
				netType = NetworkType.WIFI;
				break;
				
			case 2:
				netType = NetworkType.WIMAX;
				break;
				
			case 3:
				netType = NetworkType.CELL;
				break;

			default:
				netType = NetworkType.UNKNOWN;
				break;
			}
			
			return netType;
		}
		
	}

}
