/*
 * Shows nearby available networks either as a list or as a map, and switches between the two with
 * a pair of buttons. onCreate takes the network list and the starting mode from the intent, looks
 * up both fragments in the layout, wires the buttons, and then applies the starting mode; this
 * order matters because setButtonState uses both fragments and both buttons. Later search
 * responses are passed to the list fragment. Static helpers format distances in the user's units
 * and build the search filter around a coordinate. The carrier and connectivity getters read the
 * current state. The activity adds itself to WeFiActivity's set of stopped activities while
 * stopped.
 */
package com.bratenor.wefiavailablenetworksui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeANDSFLocation;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.base.WeFiActivity;
import com.bratenor.ui.base.WeFiBaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WeFiAvailableNetworksActivity extends WeFiBaseActivity
{
	public static final String AVAILABLE_NETWORKS_LIST_EXTRA_KEY = "availableNetworksListExtraKey";
	public static final String AVAILABLE_NETWORKS_SHOW_LIST_KEY = "availableNetworksShowListKey";

	/**
	 * True starts the screen on the list view, false on the map. The value comes from the intent
	 * and defaults to false (map).
	 */
	private boolean m_startWithList;
	private ArrayList<WeANDSFSearchResponse> m_availableNetworksList;

	private WeFiAvailableNetworksListFragment m_listFragment;
	private WeFiAvailableNetworksMapFragment m_mapFragment;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LOG.d("WeFiAvailableNetworksActivity.onCreate started");

		// An exception from any step is reported, and the steps after it are skipped, so the
		// activity keeps whatever was already set up.
		try
		{
			setContentView(R.layout.available_networks_layout);
			m_availableNetworksList = getIntent().getParcelableArrayListExtra(AVAILABLE_NETWORKS_LIST_EXTRA_KEY);
			m_startWithList = getIntent().getBooleanExtra(AVAILABLE_NETWORKS_SHOW_LIST_KEY, false);
			initFragments();
			initButtons();
			setButtonState(m_startWithList);
			LOG.d("WeFiAvailableNetworksActivity.onCreate m_startWithList = ", m_startWithList);
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	protected void onStart()
	{
		super.onStart();
		LOG.d("WeFiAvailableNetworksActivity.onStart started");
	}

	protected void onResume()
	{
		super.onResume();
		LOG.d("WeFiAvailableNetworksActivity.onResume started");
		// Leaving the stopped set on resume and on destroy, and joining it on stop, keeps the set
		// limited to activities that are stopped but still alive.
		WeFiActivity.removeWeFiStoppedActivity(this);
	}

	protected void onStop()
	{
		super.onStop();
		LOG.d("WeFiAvailableNetworksActivity.onStop started");
		WeFiActivity.addWeFiStoppedActivity(this);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		LOG.d("WeFiAvailableNetworksActivity.onDestroy started");
		WeFiActivity.removeWeFiStoppedActivity(this);
	}

	@Override
	public void onSearchResponse(List<WeANDSFSearchResponse> networks)
	{
		// The list is cast to ArrayList, so callers must deliver that type. The list fragment must
		// already be bound by onCreate.
		m_listFragment.updateAvailableNetworksList((ArrayList<WeANDSFSearchResponse>) networks);
	}

	@Override
	public WeFiActivityType getActivityType()
	{
		return WeFiActivityType.FIND_WIFI_ACTIVITY;
	}

	public ArrayList<WeANDSFSearchResponse> getAvailableNetworksList() { return m_availableNetworksList; }

	/**
	 * Formats a distance for display. US units: 500 m is 1640.42 ft, which is 0.31 mi. Metric
	 * above 1000 m gives one optional decimal in km, so 2345 becomes "2.3 km". At or below 1000 m
	 * the value is rounded to whole metres. Values under 100 stay exact (87.4 becomes "87 m").
	 * Larger values round to tens, with a last digit of 5 rounding up (235 becomes "240 m", 234
	 * becomes "230 m"). Any other unit setting returns null.
	 */
	public static String getDistanceString(double distanceMeter)
	{
		String distanceString = null;

		switch (GuiPrefs.getInstance().getDistanceUnits())
		{
			case US:
				double distanceFeet = distanceMeter * 3.28084;
				distanceString = new DecimalFormat("0.00").format(distanceFeet / 5280.0) + " mi";
				break;
			case METRIC:
				if (distanceMeter > 1000)
				{
					distanceString = new DecimalFormat("#.#").format(distanceMeter / 1000.0) + " km";
					break;
				}
				int intDistance = (int) Math.round(distanceMeter);
				if (intDistance < 100)
				{
					distanceString = String.valueOf(intDistance);
				}
				else if (intDistance % 10 < 5)
				{
					distanceString = String.valueOf((intDistance / 10) * 10);
				}
				else
				{
					distanceString = String.valueOf(((intDistance / 10) + 1) * 10);
				}
				distanceString += " m";
				break;
			default:
				break;
		}

		LOG.d("WeFiAvailableNetworksActivity.getDistanceString, distance = ", distanceString);
		return distanceString;
	}

	/**
	 * Builds a search focused on the given coordinates with radius 90000.0. It returns at most 50
	 * results and includes both captive and secure networks.
	 */
	public static WeANDSFSearchFilter getSearchFilter(double latitude, double longitude)
	{
		WeANDSFSearchFilter filter = new WeANDSFSearchFilter();
		filter.setSearchRadius(90000.0);
		filter.setMaxResults(50);
		filter.setIncludeCaptive(true);
		filter.setIncludeSecure(true);
		WeANDSFLocation weAndsfLocation = new WeANDSFLocation();
		weAndsfLocation.setLatitude(latitude);
		weAndsfLocation.setLongitude(longitude);
		filter.setFocusLocation(weAndsfLocation);

		LOG.d("WeFiAvailableNetworksActivity.getSearchFilter, filter = ", filter);
		return filter;
	}

	/**
	 * Counts as online when the cell connection is up or the WiFi state is INTERNET. The map
	 * button uses it to decide whether to warn the user.
	 */
	boolean isConnectedInternet()
	{
		// Like the carrier getters, this allows for a null current state or a null WiFi state.
		return getCurrentState() != null && (getCurrentState().isCellConnected() || WeFiWiFiState.INTERNET.equals(getCurrentState().getWiFiState()));
	}

	/**
	 * Returns "" when there is no current state or no active cell. Otherwise it returns whatever
	 * the cell reports as the home operator name.
	 */
	protected String getHomeCarrierName()
	{
		String ans = "";
		if (getCurrentState() != null)
		{
			WeFiCellInfo cellInfo = getCurrentState().getActiveCell();
			if (cellInfo != null)
			{
				ans = cellInfo.getHomeNetworkOperatorName();
			}
		}

		LOG.d("WeFiAvailableNetworksActivity.getHomeCarrierName, HomeNetworkOperatorName = ", ans);
		return ans;
	}

	/**
	 * Same fallbacks as getHomeCarrierName, but it returns the operator the device is currently
	 * on.
	 */
	protected String getCurrentCarrierName()
	{
		String ans = "";
		if (getCurrentState() != null)
		{
			ans = "";
			WeFiCellInfo cellInfo = getCurrentState().getActiveCell();
			if (cellInfo != null)
			{
				ans = cellInfo.getCurrentNetworkOperatorName();
			}
		}

		LOG.d("WeFiAvailableNetworksActivity.getCurrentCarrierName, CurrentNetworkOperatorName = ", ans);
		return ans;
	}

	private void initFragments()
	{
		m_mapFragment = (WeFiAvailableNetworksMapFragment) getSupportFragmentManager().findFragmentById(R.id.availableNetworksMapFragment);
		m_listFragment = (WeFiAvailableNetworksListFragment) getSupportFragmentManager().findFragmentById(R.id.availableNetworksListFragment);
	}

	private Button m_mapButton;
	private Button m_listButton;

	private void initButtons()
	{
		m_mapButton = (Button) findViewById(R.id.mapImageButton);
		m_listButton = (Button) findViewById(R.id.listImageButton);

		// The map button always switches to the map first. Offline, it shows a toast and reloads
		// the map only if the map has no error. Online, it reloads only when the map has an error.
		m_mapButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setButtonState(false);
				if (!isConnectedInternet())
				{
					LOG.d("WeFiAvailableNetworksActivity.initButtons - onClick - no connected or no Internet");
					Toast.makeText(WeFiAvailableNetworksActivity.this, R.string.availableNetworksMapOnlyOnline, Toast.LENGTH_LONG).show();
					if (!m_mapFragment.mapError()) {
						m_mapFragment.reloadMap();
					}
				}
				else if (m_mapFragment.mapError()) {
					m_mapFragment.reloadMap();
				}
			}
		});

		m_listButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setButtonState(true);
			}
		});
	}

	/**
	 * True shows the list and hides the map, false does the opposite. The button for the view on
	 * screen gets the light background and is disabled, so only the other view can be selected.
	 * Both fragments must already have views.
	 */
	private void setButtonState(boolean listState)
	{
		m_listFragment.getView().setVisibility(listState ? View.VISIBLE : View.GONE);
		m_mapFragment.getView().setVisibility(listState ? View.GONE : View.VISIBLE);

		m_listButton.setBackgroundResource(listState ? android.R.color.background_light : android.R.color.darker_gray);
		m_mapButton.setBackgroundResource(listState ? android.R.color.darker_gray : android.R.color.background_light);
		m_listButton.setEnabled(!listState);
		m_mapButton.setEnabled(listState);
	}
}
