/*
 * Feeds an Android list with rows built from a VisibleSpotsData snapshot: category headers, Wi-Fi
 * access point rows and one cellular row. getCount reports zero until scanUpdated has run, while
 * the other row accessors read m_data without a null check. Each scan rebuilds the snapshot and
 * asks the list to redraw. getView inflates one layout per row type, keeps its child views in a
 * holder stored in the view tag, and refills that holder on every call. Status text, highlight and
 * enabled state come from the hosting SpotsActivity's state at draw time, so the constructor's
 * Context must be that activity or a ClassCastException naming the context is thrown.
 */
package com.bratenor.ui.spotslist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiCellServiceState;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiSignalStrength;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.spotlist.R;
import com.bratenor.ui.spotslist.view.CellImageView;
import com.bratenor.ui.spotslist.view.SpotImageView;

import java.util.ArrayList;

public class VisibleSpotsAdapter extends BaseAdapter implements ListAdapter
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	/**
	 * Replaced as a whole on each scan and null before the first one.
	 */
	private VisibleSpotsData m_data;
	private final Context m_context;
	private LayoutInflater m_inflater;

	public VisibleSpotsAdapter(Context context)
	{
		m_context = context;
		m_inflater = LayoutInflater.from(context);
	}

	/**
	 * The VisibleSpotsData constructor throws IllegalArgumentException for a null list. A failed
	 * cast is rethrown with a message that names the context.
	 */
	public void scanUpdated(ArrayList<WeFiAPInfo> visibleAps)
	{
		try
		{
			SpotsActivity spotsActivity = (SpotsActivity)m_context;
			m_data = new VisibleSpotsData(visibleAps, spotsActivity);
			notifyDataSetChanged();
		}
		catch(ClassCastException cce)
		{
			throw new ClassCastException(m_context.toString() + " failed cast to SpotsActivity");
		}
	}

	@Override
	public int getCount()
	{
		// Reporting zero rows before the first scan keeps the list from asking for positions while
		// m_data is still null.
		return m_data == null ? 0 : m_data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is only the position, so ids are not stable across scans: a row keeps its id only
		// if it stays at the same index.
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must cover the three VIEW_TYPE constants 0, 1 and 2, because getItemViewType returns the
		// item's type directly.
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		VisibleSpotsData.Item item = m_data.get(position);
		return item.getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled views are handed back per view type, so a non-null convertView here carries the
		// holder class that matches the case below.
		View resultView = convertView;
		switch (getItemViewType(position))
		{
		case VisibleSpotsData.VIEW_TYPE_AP:
		{
			ApViewHolder apHolder;
			if (resultView == null)
			{
				resultView = m_inflater.inflate(R.layout.spots_list_item_checkable, null);
				apHolder = composeNewApViewHolder(resultView);
				resultView.setTag(apHolder);
			}
			else
			{
				apHolder = (ApViewHolder)resultView.getTag();
			}

			VisibleSpotsData.ApItem ap = (VisibleSpotsData.ApItem)getItem(position);
			setApViewHolderData(apHolder, ap);

			break;

		}
		case VisibleSpotsData.VIEW_TYPE_CATEGORY:
		{
			CategoryViewHolder categoryHolder;
			if (resultView == null)
			{
				resultView = m_inflater.inflate(R.layout.spots_category, null);
				categoryHolder = new CategoryViewHolder();
				categoryHolder.categoryName = (TextView)resultView.findViewById(R.id.category_text_id);
				resultView.setTag(categoryHolder);
			}
			else
			{
				categoryHolder = (CategoryViewHolder)resultView.getTag();
			}
			VisibleSpotsData.CategoryItem category = (VisibleSpotsData.CategoryItem)getItem(position);
			categoryHolder.categoryName.setText(category.getName());

			break;
		}
		case VisibleSpotsData.VIEW_TYPE_CELLULAR:
		{
			CellViewHolder cellHolder;
			if (resultView == null)
			{
				resultView = m_inflater.inflate(R.layout.spots_list_item_cell, null);
				cellHolder = composeNewCellViewHolder(resultView);
				resultView.setTag(cellHolder);
			}
			else
			{
				cellHolder = (CellViewHolder)resultView.getTag();
			}
			// The cell row does not use its CellItem. It reads the activity's current state
			// directly.
			setCellViewHolderData(cellHolder);

			break;
		}
		// An unknown type returns convertView unchanged, which may be null.
		default:
		}
			
		return resultView;
	}

	/**
	 * Each setter below copes with a null cellInfo itself. The icon is only updated when cellInfo
	 * exists, so a recycled row keeps its earlier icon. With no state, the whole holder is left as
	 * it was and only a warning is logged.
	 */
	private void setCellViewHolderData(CellViewHolder holder)
	{
		try
		{
			SpotsActivity spotsActivity = (SpotsActivity)m_context;
			WeFiExtendedState state = spotsActivity.getState();
			if (state != null)
			{
				WeFiCellInfo cellInfo = state.getActiveCell();
				setCellListItemName(holder, cellInfo);
				setCellListItemStatus(holder, cellInfo);
				setCellListItemSignal(holder, cellInfo);
				setCellListItemQuality(holder, cellInfo);
				if (cellInfo != null)
				{
					holder.spotImage.setCellImage(cellInfo);
				}
			}
			else
			{
				LOG.w("Displaying cell data when state is null");
			}
		}
		catch(ClassCastException cce)
		{
			throw new ClassCastException(m_context.toString() + " failed cast to SpotsActivity");
		}
	}

	private void setCellListItemQuality(CellViewHolder holder, WeFiCellInfo cellInfo)
	{
		// INVISIBLE rather than GONE keeps the quality slot's space, so the row layout does not
		// shift.
		if (isCellPoweredOn(cellInfo) && cellInfo.isDataAvailable())
		{
			setConnectionListItemQuality(holder, cellInfo.getQuality());
			holder.quality.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.quality.setVisibility(View.INVISIBLE);
		}
	}

	private void setCellListItemSignal(CellViewHolder holder, WeFiCellInfo cellInfo)
	{
		// The RSSI in dBm is converted to a signal level for the icon. If the conversion throws,
		// the error is reported and the icon is hidden instead of showing a stale level.
		if (isCellPoweredOn(cellInfo) && cellInfo.isDataAvailable())
		{
			int dbmSignal = cellInfo.getRssi();
			WeFiSignalStrength signalStrength = null;
			try
			{
				signalStrength = WeFiSignalStrength.convertDbmToSignalStrength(dbmSignal, WeFiDataConnectionType.MOBILE);
			}
			catch(Exception e)
			{
				ErrorReportsMngr.errorReport(e);
			}
			if (signalStrength != null)
			{
				setConnectionListItemSignal(holder, signalStrength.getValue());
			}
			holder.spotQualityImage.setVisibility(signalStrength != null ? View.VISIBLE : View.INVISIBLE);
		}
		else
		{
			holder.spotQualityImage.setVisibility(View.INVISIBLE);
		}
	}

	private void setCellListItemStatus(CellViewHolder holder, WeFiCellInfo cellInfo)
	{
		// -1 means no status. Example: a powered-on cell that is not connected but has data
		// available shows no status line.
		int stateStr = -1;
		if (isCellPoweredOn(cellInfo))
		{
			if (isCellConnected(cellInfo))
			{
				stateStr = R.string.ap_list_status_connected;
			}
			else if (!cellInfo.isDataAvailable())
			{
				stateStr = R.string.no_mobile_data;
			}
		}
		if (stateStr != -1)
		{
			holder.status.setText(stateStr);
			holder.status.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.status.setVisibility(View.INVISIBLE);
		}
	}

	private boolean isCellConnected(WeFiCellInfo cellInfo)
	{
		boolean connected;
		// A null or powered-off cell is never reported as connected, so callers may pass null.
		if (!isCellPoweredOn(cellInfo))
		{
			connected = false;
		}
		else
		{
			WeFiCellDataState cellDataState = cellInfo.getCellDataState();
			connected = WeFiCellDataState.CONNECTED.equals(cellDataState);
		}
		return connected;
	}

	/**
	 * A null service state counts as powered off, just like POWER_OFF.
	 */
	private boolean isCellPoweredOn(WeFiCellInfo cellInfo)
	{
		boolean powered = false;
		if (cellInfo != null)
		{
			WeFiCellServiceState cellServiceState = cellInfo.getCellServiceState();
			if (cellServiceState != null && !cellServiceState.equals(WeFiCellServiceState.POWER_OFF))
			{
				powered = true;
			}
		}
		return powered;
	}

	private void setCellListItemName(CellViewHolder holder, WeFiCellInfo cellInfo)
	{
		// The fallback carrier text is used both when there is no cell info and when the operator
		// name is empty. The name is highlighted only while the cell data state is CONNECTED.
		String networkOperatorName = cellInfo == null ? null : cellInfo.getHomeNetworkOperatorName();
		if (TextUtils.isEmpty(networkOperatorName))
		{
			networkOperatorName = m_context.getString(R.string.spot_list_no_cellular_carrier);
		}
		holder.name.setText(networkOperatorName);
		setTextViewHighlight(holder.name, isCellConnected(cellInfo));
	}

	private void setApViewHolderData(ApViewHolder holder, VisibleSpotsData.ApItem ap)
	{
		// The signal level and quality are taken straight from the AP info. Only the status and
		// highlight depend on the activity's state.
		WeFiAPInfo apInfo = ap.getApInfo();
		setApListItemName(holder, apInfo);
		setApListItemStatus(holder, apInfo);
		setConnectionListItemSignal(holder, apInfo.getSignalStrength().getValue());
		setConnectionListItemQuality(holder, apInfo.getWiFiQuality());
		holder.spotImage.setNewSpotImage(apInfo);
	}

	private void setApListItemName(ApViewHolder holder, WeFiAPInfo apInfo)
	{
		String UNKNOWN_SSID= m_context.getString(R.string.unknownSsid);
		String ssid = apInfo.getSSID();
		// A whitespace-only SSID also counts as empty, so the row shows the unknown-SSID text and
		// a warning with the BSSID is logged.
		if (!TextUtils.isEmpty(ssid.trim()))
		{
			holder.name.setText(ssid);
		}
		else
		{
			holder.name.setText(UNKNOWN_SSID);
			LOG.w("SSID is empty! BSSID=", apInfo.getBSSIDAsString());
		}
		TextView field = holder.name;
		boolean highlighted = apIsActive(apInfo);
		setTextViewHighlight(field, highlighted);
	}

	private void setTextViewHighlight(TextView field, boolean highlighted)
	{
		// Non-highlighted text always gets the color int -1 instead of being left alone, so a
		// recycled row drops an earlier highlight.
		int colorCode = -1;
		if (highlighted)
		{
			colorCode = m_context.getResources().getColor(R.color.wefi_blue);
		}
		field.setTextColor(colorCode);
	}

	private CellViewHolder composeNewCellViewHolder(View resultView)
	{
		CellViewHolder holder = new CellViewHolder();
		// The same view ids are looked up in both row layouts, so the shared setters work for AP
		// rows and cell rows alike.
		setConnectionViewHolderFields(resultView, holder);
		holder.spotImage = (CellImageView)(resultView.findViewById(R.id.spot_icon));
		return holder;
	}

	private ApViewHolder composeNewApViewHolder(View resultView)
	{
		ApViewHolder holder = new ApViewHolder();
		setConnectionViewHolderFields(resultView, holder);
		holder.spotImage = (SpotImageView)(resultView.findViewById(R.id.spot_icon));
		return holder;
	}

	private void setConnectionViewHolderFields(View resultView, ConnectionViewHolder holder)
	{
		holder.name = (TextView)resultView.findViewById(R.id.spot_name);
		holder.status = (TextView)resultView.findViewById(R.id.spot_status_line);
		holder.spotQualityImage = (ImageView)resultView.findViewById(R.id.spot_signal_image);
		holder.quality = (TextView)resultView.findViewById(R.id.spot_quality_value);
	}

	private void setConnectionListItemSignal(ConnectionViewHolder holder, int signal)
	{
		// setImageLevel lets the icon drawable pick its picture from this signal value.
		holder.spotQualityImage.setImageLevel(signal);
	}

	private void setConnectionListItemQuality(ConnectionViewHolder holder, int quality)
	{
		String qualityStr = String.valueOf(quality);
		holder.quality.setText(qualityStr);
	}

	/**
	 * For the active AP, the status follows the Wi-Fi state. For other APs it is no internet, then
	 * remembered. Wrong credentials on an AP where getIsOpn is true overrides either result and
	 * turns the text red.
	 */
	private void setApListItemStatus(ApViewHolder holder, WeFiAPInfo apInfo)
	{
		// Stays true unless the connection mode is one of the two AUTO modes checked below.
		boolean inManualMode = true;
		try
		{
			WeFiExtendedState wefiState = ((SpotsActivity)m_context).getState();
			int stateStr = -1;
			int colorCode = -1;
			if (apIsActive(apInfo))
			{
				if (wefiState == null)
				{
					LOG.e("VisibleSpotsAdapter.setApListItemStatus: state is null");
					// Leaves the status view as it was, so a recycled row can keep an earlier
					// status.
					return;
				}
				WeFiWiFiState state = wefiState.getWiFiState();
				switch (state)
				{
					case ASSOCIATING:
						stateStr = R.string.ap_list_status_associating;
						break;
					case DHCP_PHASE:
						stateStr = R.string.ap_list_status_getting_ip;
						break;
					case CHECKING_INTERNET:
						stateStr = R.string.ap_list_status_verifying;
						break;
					case INTERNET:
						stateStr = R.string.ap_list_status_connected;
						break;
					case NO_INTERNET:
						// Example: in AUTO_ON_SCRN_ON, an active AP without internet shows no
						// status at all, because stateStr stays -1 and the view is hidden.
						if (wefiState.getConnectionMode() == WeFiConnectionModeType.AUTO_ON_SCRN_ON || wefiState.getConnectionMode() == WeFiConnectionModeType.AUTO_ON_SCRN_OFF)
						{
							inManualMode = false;
						}
						if (inManualMode)
						{
							// Wrong credentials is checked before the captive-portal case, so an
							// AP that is both shows the red credentials message.
							if (apInfo.getIsOpn() && isWrongCredentialsForConnectedSpot(apInfo))
							{
								stateStr = R.string.ap_list_status_wrong_credentials;
								colorCode = m_context.getResources().getColor(R.color.red);
								break;
							}
							else if (apInfo.getIsCaptivePortal())
							{
								stateStr = R.string.ap_list_status_web_login_required;
								break;
							}
							else
							{
								stateStr = R.string.ap_list_status_no_internet;
								break;
							}
						}
						break;
					default:
						// Any other Wi-Fi state leaves stateStr at -1, so the status line is
						// hidden.
						LOG.w("VisibleSpotsAdapter.setApListItemStatus: no state found, default called");
				}
			}
			else if (apInfo.getLostAlternativeConnectionStatus() && !apInfo.getIsCaptivePortal())
			{
				stateStr = R.string.ap_list_status_no_internet;
			}
			else if (apInfo.getHasProfile())
			{
				stateStr = R.string.ap_list_status_remembered;
			}
			// This runs after every branch, so it also marks inactive APs, with the same red color
			// as the NO_INTERNET case.
			if (apInfo.getIsOpn() && WeFiInternetStatus.WF_WISPR_WRONG_CREDENTIALS.equals(apInfo.getLastInternetResult()))
			{
				stateStr = R.string.ap_list_status_wrong_credentials;
				colorCode = m_context.getResources().getColor(R.color.red);
			}
			if (stateStr != -1)
			{
				// The color is set on every call, so a recycled row that was red returns to -1
				// when its status is not an error.
				holder.status.setTextColor(colorCode);
				holder.status.setText(stateStr);
				holder.status.setVisibility(View.VISIBLE);
			}
			else
			{
				// GONE removes the status line from the layout, unlike the cell row, which keeps
				// its space with INVISIBLE.
				holder.status.setVisibility(View.GONE);
			}
		}
		catch(ClassCastException cce)
		{
			throw new ClassCastException(m_context.toString() + " failed cast to SpotsActivity");
		}
	}

	/**
	 * True when either the AP's own last internet result or the state's result is
	 * WF_WISPR_WRONG_CREDENTIALS. With no state it is false, even if the AP's own result matches.
	 */
	private boolean isWrongCredentialsForConnectedSpot(WeFiAPInfo apInfo)
	{
		try
		{
			boolean wrong = false;
			WeFiExtendedState state = ((SpotsActivity)m_context).getState();

			boolean apWrong = WeFiInternetStatus.WF_WISPR_WRONG_CREDENTIALS.equals(apInfo.getLastInternetResult());
			if (state == null)
			{
				wrong = false;
			}
			else
			{
				boolean inetWrong = WeFiInternetStatus.WF_WISPR_WRONG_CREDENTIALS.equals(state.getInetRes());
				wrong = (apWrong || inetWrong);
			}
			return wrong;
		}
		catch(ClassCastException cce)
		{
			throw new ClassCastException(m_context.toString() + " failed cast to SpotsActivity");
		}
	}

	/**
	 * With a state present, an AP that reports itself connected is active even if there is no
	 * active AP. Otherwise the encryption type and then the BSSID string must both match the
	 * active AP. Example: the same BSSID with a different encryption type is not active.
	 */
	private boolean apIsActive(WeFiAPInfo apInfo)
	{
		try
		{
			WeFiExtendedState state = ((SpotsActivity)m_context).getState();
			if (state != null)
			{
				WeFiAPInfo activeAp = state.getActiveAP();
				if (!apInfo.getIsConnected())
				{
					if (activeAp == null || !activeAp.getEncType().equals(apInfo.getEncType()))
					{
						return false;
					}
					else
					{
						if (!activeAp.getBSSIDAsString().equals(apInfo.getBSSIDAsString()))
						{
							return false;
						}
					}
				}
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(ClassCastException cce)
		{
			throw new ClassCastException(m_context.toString() + " failed cast to SpotsActivity");
		}
	}

	private static class CategoryViewHolder
	{
		TextView categoryName;
	}

	/**
	 * Fields shared by AP rows and cell rows, filled in by setConnectionViewHolderFields.
	 */
	private static abstract class ConnectionViewHolder
	{
		TextView name;
		ImageView spotQualityImage;
		TextView status;
		TextView quality;
	}

	private static class ApViewHolder extends ConnectionViewHolder
	{
		SpotImageView spotImage;
	}

	private static class CellViewHolder extends ConnectionViewHolder
	{
		CellImageView spotImage;
	}

	/**
	 * Category rows are never enabled, so headers cannot be clicked. AP rows always are. The
	 * cellular row is enabled only with a state, a non-empty operator name and mobile data
	 * available.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		boolean result = false;
		VisibleSpotsData.Item item = (VisibleSpotsData.Item)getItem(position);
		int itemType = item.getType();
		boolean enabled = false;
		switch (itemType)
		{
		case VisibleSpotsData.VIEW_TYPE_AP:
			enabled = true;
			break;
		case VisibleSpotsData.VIEW_TYPE_CELLULAR:
			try
			{
				WeFiExtendedState state = ((SpotsActivity)m_context).getState();
				if (state != null)
				{
					WeFiCellInfo cellInfo = state.getActiveCell();
					String networkOperatorName = cellInfo == null ? null : cellInfo.getHomeNetworkOperatorName();
					boolean noNetworkOperator = TextUtils.isEmpty(networkOperatorName);
					// Short-circuit: an empty name covers a null cellInfo, so isDataAvailable is
					// only called on a non-null object.
					if (noNetworkOperator || !cellInfo.isDataAvailable())
					{
						enabled = false;
					}
					else
					{
						enabled = true;
					}
				}
				else
				{
					// Without a state the cellular row is disabled.
					return result;
				}
			}
			catch(ClassCastException cce)
			{
				throw new ClassCastException(m_context.toString() + " failed cast to SpotsActivity");
			}
			break;
		default:
		}
		result = enabled;
		return result;
	}
}
