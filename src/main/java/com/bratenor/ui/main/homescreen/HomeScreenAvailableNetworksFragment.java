/*
 * Shows a home-screen card about Wi-Fi networks near the device. initFragment builds a location
 * detector; each detected location, and any cached location at start, triggers an app-level search
 * of networks in that vicinity. Results arrive through the activity's onSearchResponse, are
 * stored, and refresh the card. updateFragment sets the header, nearest network name, distance and
 * button text from one condition: Wi-Fi not connected, no recommended access point, and the
 * network location provider enabled. The button and the activity's menu both open the full list
 * activity with the stored results.
 */
package com.bratenor.ui.main.homescreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bratenor.engine.os.factories.OsObjectsFactory;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.location.LocationDetectedListener;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiLocationProvider;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.main.R;
import com.bratenor.wefiavailablenetworksui.WeFiAvailableNetworksActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenAvailableNetworksFragment extends HomeScreenFragment {
	/**
	 * Null until the first search response; entry 0 is what the card shows as the nearest network.
	 */
	private List<WeANDSFSearchResponse> m_availableNetworksList;
	private Button m_availableNetworksButton;
	private TextView m_availableNetworksHeaderTextView;
	private TextView m_nearestAvailableNetworkNameTextView, m_nearestAvailableNetworkDistanceTextView;
	private View m_availableNetworkNameLayout;
	/**
	 * Null until initFragment runs; existLocation and onStop check for that.
	 */
	private WeFiLocationDetector m_locationDetector;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			m_fragmentView = inflater.inflate(R.layout.home_screen_available_networks, container, false);
			findComponents();
			
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
		return m_fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Needs the button found in onCreateView; if inflation failed, the resulting exception
			// is reported here.
			initNetworksAvailableButton();
			
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if(m_locationDetector != null) {
			// Skipped when initFragment never ran and no detector exists.
			m_locationDetector.unregisterLocationListener(null);
		}
	}
	
	@Override
	void initFragment(WeFiExtendedState wefiState) {
		// The state is unused; each call builds a new detector and replaces the previous one.
		initLocationDetector();
	}
	
	@Override
	void updateFragment(WeFiExtendedState wefiState) {
		setHeaderTextView(wefiState);
		setNetworkNameTextView(wefiState);
		setDistanceTextView(wefiState);
		setButtonText(wefiState);
	}
	
	void onSearchResponse(List<WeANDSFSearchResponse> networks) {
		m_availableNetworksList = networks;
		// Refreshes with the activity's current state, which may be null before init.
		updateFragment(m_homeScreenActivity.getState());
	}
	
	void openAvailableNetworksActivity() {
		Intent availableNetworksIntent = new Intent(m_homeScreenActivity, WeFiAvailableNetworksActivity.class);
		// The stored list must be an ArrayList for this cast; a null list passes through as a null
		// extra.
		availableNetworksIntent.putParcelableArrayListExtra("availableNetworksListExtraKey", (ArrayList) m_availableNetworksList);
		// The full list is requested only when neither usable Wi-Fi nor cellular is connected.
		availableNetworksIntent.putExtra("availableNetworksShowListKey", !isConnectedNetwork(m_homeScreenActivity.getState()));
		startActivity(availableNetworksIntent);
	}
	
	boolean existLocation() {
		// True only when a detector exists and a location has been cached.
		return (m_locationDetector != null) && (WeFiLocationDetector.getLastLocation() != null);
	}
	
	private void findComponents() {
		m_availableNetworkNameLayout = findViewCheckNoNull(R.id.availableNetworkNameLayout);
		m_availableNetworksHeaderTextView = (TextView) findViewCheckNoNull(R.id.availableNetworksHeaderTextView);
		m_nearestAvailableNetworkNameTextView = (TextView) findViewCheckNoNull(R.id.nearestAvailableNetworkNameTextView);
		m_nearestAvailableNetworkDistanceTextView = (TextView) findViewCheckNoNull(R.id.nearestAvailableNetworkDistanceTextView);
		m_availableNetworksButton = (Button) findViewCheckNoNull(R.id.availableNetworksButton);
	}
	
	private void initLocationDetector() {
		OsObjects.init(new OsObjectsFactory());
		m_locationDetector = new WeFiLocationDetector(new LocationDetectedListener() {
			@Override
			public void onLocationDetected(WeFiLocation loc) {
				GuiSingleWefiApp.getInstance().searchNetworksInVicinity(
						WeFiAvailableNetworksActivity.getSearchFilter(loc.getLatitude(), loc.getLongitude()));
			}
    	}, 0L, 100.0F);
		
		// The detection callback above starts a vicinity search for every location it receives.
		m_locationDetector.acquireCurrentLocation();
		
		// Searches right away from a cached location, so results can come before a new fix.
		if(WeFiLocationDetector.getLastLocation() != null) {
			GuiSingleWefiApp.getInstance().searchNetworksInVicinity(
					WeFiAvailableNetworksActivity.getSearchFilter(WeFiLocationDetector.getLastLocation().getLatitude(), WeFiLocationDetector.getLastLocation().getLongitude()));
		}
	}
	
	private void initNetworksAvailableButton() {
		m_availableNetworksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks only the cached location, not whether a detector exists; without one the
				// user gets a toast instead.
				if(WeFiLocationDetector.getLastLocation() != null) {
					openAvailableNetworksActivity();
					
				} else {
					Toast.makeText(m_homeScreenActivity, R.string.availableNetworksTurnOnLocationService, Toast.LENGTH_LONG).show();
				}	
			}
			});
	}
	
	private void setHeaderTextView(WeFiExtendedState wefiState) {
		// The else branch also hides the name row; setNetworkNameTextView runs next and decides
		// the row's final visibility.
		if (isNoWifiConnectedNoCandidatesLocationExist(wefiState)) {
			m_availableNetworksHeaderTextView.setText(R.string.availableNetworksNearestWifi);
		} else {
			m_availableNetworksHeaderTextView.setText(R.string.availableNetworksFindMoreWifi);
			m_availableNetworkNameLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setNetworkNameTextView(WeFiExtendedState wefiState) {
		// Example: condition true but an empty list hides the row; with three results the first
		// SSID is shown.
		if (isNoWifiConnectedNoCandidatesLocationExist(wefiState) && (m_availableNetworksList != null) && !(m_availableNetworksList.isEmpty())) {
			m_availableNetworkNameLayout.setVisibility(View.VISIBLE);
			m_nearestAvailableNetworkNameTextView.setText(m_availableNetworksList.get(0).getSSID());
		} else {
			m_availableNetworkNameLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setDistanceTextView(WeFiExtendedState wefiState) {
		if (isNoWifiConnectedNoCandidatesLocationExist(wefiState)) {
			// When the condition holds but no results exist yet, the previous distance text is
			// left in place.
			if ((m_availableNetworksList != null) && !(m_availableNetworksList.isEmpty())) {
				m_nearestAvailableNetworkDistanceTextView.setText(WeFiAvailableNetworksActivity.getDistanceString(m_availableNetworksList.get(0).getDistance()));
			}
		} else {
			m_nearestAvailableNetworkDistanceTextView.setText("");
		}
	}
	
	private void setButtonText(WeFiExtendedState wefiState) {
		if (isNoWifiConnectedNoCandidatesLocationExist(wefiState)) {
			m_availableNetworksButton.setText(R.string.availableNetworksMore);
		} else {
			m_availableNetworksButton.setText(R.string.availableNetworksFind);
		}
	}
	
	private boolean isConnectedNetwork(WeFiExtendedState wefiState) {
		// Example: Wi-Fi connected but in NO_INTERNET with no cellular gives false; cellular alone
		// gives true; a null state gives false.
		return (wefiState != null) && 
				((wefiState.isWiFiConnected() && !wefiState.getWiFiState().equals(WeFiWiFiState.NO_INTERNET)) || wefiState.isCellConnected());
	}
	
	private boolean isNoWifiConnectedNoCandidatesLocationExist(WeFiExtendedState wefiState) {
		// Requires a non-null state, unlike isConnectedNetwork; all three parts must hold.
		return (!wefiState.isWiFiConnected() && (wefiState.getWiFiAvailability().RecommendedAccessPoint() == null) && wefiState.isLocationProviderEnabled(WeFiLocationProvider.NETWORK));
	}
}
