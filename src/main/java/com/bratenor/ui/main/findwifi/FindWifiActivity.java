/*
 * Shows a web map of spots loaded from the social server, with the device's last known location
 * added when one is available. onCreate sets up the WebView and replaces any load error with a
 * bundled no-internet page. When the spots list preference is on, it also attaches the gesture
 * tracker that opens the main screen. onResume enables JavaScript and loads the map each time the
 * screen returns, and onPause stops loading and disables JavaScript again. The state-change
 * callbacks required by the base activity are left empty.
 */
package com.bratenor.ui.main.findwifi;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.WeFiActivity;
import com.bratenor.ui.main.R;

import java.util.List;

public class FindWifiActivity extends WeFiActivity {
	private WebView m_mapWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findwifi);		
		// Used only to decide whether an extra debug line is logged; every error code loads the
		// same local page.
		final int NO_INTERNET = -2;
		
		m_mapWebView = (WebView) findViewById(R.id.webkit);		
		m_mapWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Handle the error
				try {
					LOG.i("WebView received an error. Code: ", Integer
							.toString(errorCode), ", ", description,
							" Failing URL: ", failingUrl);
					if (errorCode != NO_INTERNET)
						LOG
								.d(
										"Displaying error page instead of failing URL even though error code is ",
										errorCode, " and not -2.");
					m_mapWebView
							.loadUrl("file:///android_asset/FindWifi/nointernet.html");
				} catch (Exception e) {
					ErrorReportsMngr.errorReport(e);
				}
			}
		});
		// The tracker is attached only when the spots list is enabled.
		if(GuiPrefs.getInstance().getEnableSpotsList())
		{
			FindWiFiGestureTracker onTouchListener = new FindWiFiGestureTracker(this);
			m_mapWebView.setOnTouchListener(onTouchListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		m_mapWebView.getSettings().setJavaScriptEnabled(true);
		LocationManager locationManager;
		Location lastKnownLocation = null;

		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		// Coarse accuracy with enabledOnly true asks for an enabled provider; getBestProvider
		// gives null when none qualifies, and then no location is added.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		String locationProvider = locationManager
				.getBestProvider(criteria, true);
		if(locationProvider != null)
			{
			lastKnownLocation = locationManager
				.getLastKnownLocation(locationProvider);
			}
		// This URL is used for getting the spots for the map
		try {
			// With a location, the URL becomes, for example, the server URL followed by
			// /ctlClient/?id=103&lat=32.1&lng=34.8; without one, lat and lng are left off.
			String socialServerURL = GuiSingleWefiApp.getInstance().cmds().getSettingChanger()
					.getSocialServerUrl()
					+ "/ctlClient/?id=103";
			if (lastKnownLocation != null)
				m_mapWebView.loadUrl(socialServerURL + "&lat="
						+ lastKnownLocation.getLatitude() + "&lng="
						+ lastKnownLocation.getLongitude());
			else
				m_mapWebView.loadUrl(socialServerURL);
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override
	public void onPause() {
		// Loading stops and JavaScript is off while paused; onResume turns JavaScript back on
		// before reloading.
		m_mapWebView.stopLoading();
		m_mapWebView.getSettings().setJavaScriptEnabled(false);
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.wefi_findwifi_menu, menu1);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.wefiFindWifiAboutMenuItem) {
			showAboutDialog();
		}
		// Every item is reported as handled, including items other than About.
		return true;
	}

	/**
	 * This screen does not react to connection, server, scan or settings changes.
	 */
	@Override
	public void connectionModeChanged(WeFiExtendedState wefiState) {

	}

	@Override
	public void serverStateChanged(WeFiExtendedState wefiState) {

	}

	@Override
	public void scanUpdated(WeFiExtendedState wefiState) {

	}

	@Override
	public void onUGMUpdateFinished(WeFiExtendedState wefiState) {

	}

	@Override
	public void onSettingsChange(WeFiExtendedState mState, SettingsProperties property, WeFiSettingsData data) {

	}
	
	@Override
	public WeFiActivityType getActivityType() {
		return WeFiActivityType.FIND_WIFI_ACTIVITY;
	}

	@Override
	public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {
		
	}

	@Override
	public void onRealmListUpdate(List<WeFiOpnRealmInfo> wefiOpnRealmList) {

	}
}
