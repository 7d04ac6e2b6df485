/*
 * Shows nearby Wi-Fi spots as a list beside a map that sits in a sliding drawer, and lets the user
 * run searches from the options menu. Search results arrive through the public updateMapView and
 * updateSpotsList methods, which post UpdateMapRnbl and UpdateSpotsRnbl to the UI thread to redraw
 * the map overlays and refill the list adapter. The search dialog builds a WeANDSFSearchFilter
 * from its fields and passes it to RemoteCallsManager.searchNetworksInVicinity. RemoteCallsManager
 * is bound to this activity in onStart and unregistered in onStop. The zoom level in m_zoom is
 * shared between the search dialog and the map update.
 */
package com.bratenor.weandsf.spotslistui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.bratenor.base.BaseUtil;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.WeANDSFLocation;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiLocationProvider;
import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.WeFiActivity;
import com.bratenor.weandsf.spotslistui.map.SpotOverlayItem;
import com.bratenor.weandsf.spotslistui.map.SpotsMap;
import com.bratenor.weandsf.spotslistui.remote.RemoteCallsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;


public class WeANDSFSpotsListActivity extends MapActivity
{
	protected static final LoggerWrapper	LOG					= LoggerWrapper.getLogger (LogSection.WeANDSFSpots);

	/**
	 * Created in onCreate over an empty list; UpdateSpotsRnbl replaces its contents on the UI
	 * thread whenever a new ordered list arrives.
	 */
	private SpotsListAdapter				m_spotsListAdapter;
	/**
	 * Map zoom level. The dialog's zoom spinner position is always m_zoom - 1, so the default 17
	 * selects position 16. UpdateMapRnbl and the search click both apply it.
	 */
	private int m_zoom = 17;
	
	/**
	 * Pixel floor for the list's width (landscape) or height (portrait). It is also the size the
	 * list collapses to when a drawer drag starts.
	 */
	private final int MIN_SPOTS_LIST_VIEW_WIDTH = 30;
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		// Any failure during setup is passed to ErrorReportsMngr instead of propagating out of
		// onCreate.
		try
		{
			super.onCreate (savedInstanceState);
			
			// The app singleton must be set up before the layout and adapter are built. onStart
			// repeats this call.
			GuiSingleWefiApp.init(getApplicationContext(), new GuiSingleWefiApp());

			setContentView (R.layout.activity_weandsf_spots_list);

			m_spotsListAdapter = new SpotsListAdapter(this, R.layout.spots_list_item_wifi, new ArrayList<WeANDSFNetworkInfo>());

			ListView spotsView = (ListView) findViewById (R.id.spotsListView);
			spotsView.setAdapter (m_spotsListAdapter);

			// The gesture tracker for scaling and scrolling the list is attached only when the
			// preference enables it.
			if (GuiPrefs.getInstance().getEnableSpotsList()) //gesture control for list (scaling/scrolling)
			{
				SpotsGestureTracker gm = new SpotsGestureTracker (this);
				spotsView.setOnTouchListener (gm);
			}
			
			// Called after the list view is found, because the drawer's scroll listener resizes
			// that list.
			setSpotsMapSlidingDrawer(spotsView);

			LOG.d ("WeANDSFSpotsListActivity.onCreate finished");
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport (e);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		LOG.d ("WeANDSFSpotsListActivity.onPostCreate finished");
	}

	@Override
	protected void onStart ()
	{
		super.onStart ();
		
		// Repeated here as well as in onCreate, so it also runs when the activity restarts after
		// onStop without a new onCreate.
		GuiSingleWefiApp.init(getApplicationContext(), new GuiSingleWefiApp());

		LOG.d ("WeANDSFSpotsListActivity.onStart started");

		// Binds the remote-call manager to this activity. This pairs with unregister in onStop.
		RemoteCallsManager.unq ().init (this);

		LOG.d ("WeANDSFSpotsListActivity.onStart finished");
	}

	@Override
	protected void onResume ()
	{
		super.onResume ();
		
		// Stopped-activity bookkeeping: onStop adds this activity, and both onResume and onDestroy
		// remove it.
		WeFiActivity.removeWeFiStoppedActivity(this);

		// If the network location provider is off, the map is replaced by a single warning
		// overlay.
		if (! OsObjects.factory ().locationManager ().isProviderEnabled (WeFiLocationProvider.NETWORK.getName()))
		{
			drawLocationServicesLink();
		}

	}

	@Override
	protected void onStop ()
	{
		super.onStop ();

		LOG.d ("WeANDSFSpotsListActivity.onStop started");
		WeFiActivity.addWeFiStoppedActivity(this);
		RemoteCallsManager.unq ().unregister (this);
		LOG.d ("WeANDSFSpotsListActivity.onStop finished");
	}

	@Override
	protected void onDestroy()
	{
		WeFiActivity.removeWeFiStoppedActivity(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		try
		{
			super.onPrepareOptionsMenu(menu);
			     
			// Clearing and re-inflating on every prepare makes each title change start from the
			// XML menu rather than the previous state.
			menu.clear();
			getMenuInflater().inflate(R.menu.weandsf_spots_list_menu, menu);
			
			MenuItem feedbackMenuItem = menu.findItem(R.id.weandsfSpotsListSendLogMenuItem);
			
			// Diagnostic mode takes priority and shows the send-logs title. Otherwise the feedback
			// title is used if its preference is set. If neither holds, the title from the XML
			// stays.
			boolean diagMode = GuiSingleWefiApp.getInstance().cmds ().getSettingChanger ().getDiagnosticMode ();
			if (diagMode)
			{
				feedbackMenuItem.setTitle(R.string.sendLogsMenuStr);
			}
			else if (GuiPrefs.getInstance().getEnableFeedbackMenu())
			{
				feedbackMenuItem.setTitle(R.string.feedbackMenuStr);
			}
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		// Returns true even after an error, so the menu is still shown.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		
		if (itemId == R.id.weandsfSpotsListRefreshMenuItem)
		{
			RemoteCallsManager.unq().refresh();
			// After a refresh, the warning overlay is drawn again if the network provider is still
			// disabled.
			if (! OsObjects.factory ().locationManager ().isProviderEnabled (WeFiLocationProvider.NETWORK.getName()))
			{
				drawLocationServicesLink();
			}
		}
		else if (itemId == R.id.weandsfSpotsListSendLogMenuItem)
		{
			GuiSingleWefiApp.getInstance().cmds ().sendLogMail();
		}
		else if (itemId == R.id.weandsfSpotsListSearchMenuItem)
		{
			showSearchDialog();
		}
		else if (itemId == R.id.weandsfSpotsListAboutMenuItem)
		{
			showAboutDialog();
		}
		else
		{
			// Items not handled here go to the superclass. Handled items fall through to return
			// true.
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	protected boolean isRouteDisplayed ()
	{
		// MapActivity requires this override; this screen never displays a route.
		return false;
	}	
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_VOLUME_UP == keyCode)
		{
			// Each volume key bumps its own custom counter, passing 1 for up and 2 for down. The
			// event still goes on to super, so normal volume handling runs too.
			RemoteCallsManager.unq ().updateCustomCounter ("KEYCODE_VOLUME_UP", 1);
		}
		else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode)
		{
			RemoteCallsManager.unq ().updateCustomCounter ("KEYCODE_VOLUME_DOWN", 2);
		}

		return super.onKeyDown (keyCode, event);
	}
	
	public void updateMapView(List<WeANDSFSearchResponse> spots, WeFiLocation loc)
	{
		LOG.d ("WeANDSFSpotsListActivity.updateMapView started");
		
		SingleWeFiApp.debugToast (false, "Loading new map");
		// Map views may only be touched on the UI thread, so the redraw is posted rather than run
		// on the caller's thread.
		runOnUiThread(new UpdateMapRnbl (spots, loc));
	}
	
	public void updateSpotsList(List<WeANDSFNetworkInfo> orderedList)
	{
		LOG.d ("WeANDSFSpotsListActivity.updateSpotsList started");

		SingleWeFiApp.debugToast (false, "Loading new list");
		// Posted to the UI thread for the same reason as the map update, because the adapter
		// drives a ListView.
		runOnUiThread(new UpdateSpotsRnbl (orderedList));
	}

	private void drawLocationServicesLink()
	{
		// Replaces every overlay on the map, spot overlays included, with one warning item at 0,0,
		// and then pans there.
		MapView spotsMap = (MapView) findViewById(R.id.spotsMapView);
		List<Overlay> locationRequireOverlay = spotsMap.getOverlays();
		Drawable locationRequireIcon = this.getResources().getDrawable(R.drawable.map_requires_location_services);  
		SpotsMap locationRequireSpotsMap = new SpotsMap(locationRequireIcon, this);
		
		// GeoPoint takes integer microdegrees; 0,0 is the equator and prime meridian.
		GeoPoint locationRequirePoint = new GeoPoint (0, 0);
		SpotOverlayItem locationRequieItem = new SpotOverlayItem (locationRequirePoint, getString(R.string.requiresLocationServices), "", null, this);
		locationRequieItem.setSpotOverlayType (SpotOverlayItem.SpotOverlayType.NO_LOCATION_SERVICES);
		
		// locationRequireOverlay refers to this same overlay list, so the add below lands in the
		// list after it has been cleared. Without the clear, each call would stack another
		// warning.
		spotsMap.getOverlays().clear(); //clear previous location requires overlay (to avoid multiple warnings)
		locationRequireSpotsMap.addOverlay(locationRequieItem);
		locationRequireOverlay.add (locationRequireSpotsMap);
		
		spotsMap.getController().animateTo(locationRequirePoint);
	}
	
	private void setSpotsMapSlidingDrawer(final ListView spotsListView)
	{
		final SlidingDrawer mapSlidingDrawer = (SlidingDrawer) findViewById(R.id.spotsMapSlidingDrawer);
		// The drawer is opened at once and reopened whenever it closes, so it always stays open.
		// Only dragging its handle matters, because that resizes the list.
		mapSlidingDrawer.open();
		mapSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
		{
			@Override
			public void onDrawerOpened()
			{
				//nothing to do
			}
		});
		
		mapSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
		{
			@Override
			public void onDrawerClosed()
			{
				//prevent drawer closure
				mapSlidingDrawer.open();
			}
		});
		
		mapSlidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener()
		{
			// Orientation is read once, when this listener is built, and is not re-read during
			// later scrolls.
			boolean m_landscape = (WeANDSFSpotsListActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			
			@Override
			public void onScrollStarted()
			{
				// At the start of a drag the list shrinks to the minimum so the handle can move
				// freely across the screen.
				setSpotsListMapBorderPosition (spotsListView, MIN_SPOTS_LIST_VIEW_WIDTH, m_landscape);
			}
			
			@Override
			public void onScrollEnded()
			{
				// When the drag ends, the handle's left edge (landscape) or top edge (portrait)
				// becomes the list's size. For example, a handle top of 240 gives a list height of
				// 240.
				int handleTrackingVal = m_landscape ?
						findViewById(R.id.spotsMapSlidingDrawerHandleImage).getLeft() :
						findViewById(R.id.spotsMapSlidingDrawerHandleImage).getTop();
				setSpotsListMapBorderPosition (spotsListView, handleTrackingVal, m_landscape);
			}
		});
	}

	private void setSpotsListMapBorderPosition(View spotsList, int edge, boolean landscape)
	{
		ViewGroup.LayoutParams spotsListLayoutParams = spotsList.getLayoutParams();
		
		if (landscape)
		{
			// Sizes at or below the floor are clamped up. For example, an edge of 12 gives 30 and
			// an edge of 30 gives 30, while 31 stays 31.
			spotsListLayoutParams.width = (edge <= MIN_SPOTS_LIST_VIEW_WIDTH) ? MIN_SPOTS_LIST_VIEW_WIDTH : edge;
		}
		else
		{
			spotsListLayoutParams.height = (edge <= MIN_SPOTS_LIST_VIEW_WIDTH) ? MIN_SPOTS_LIST_VIEW_WIDTH : edge;
		}
		
		spotsList.setLayoutParams(spotsListLayoutParams);
	}

	private void showSearchDialog()
	{
		AlertDialog.Builder searchDialogBuilder = new AlertDialog.Builder(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
	    // Inflated with no parent because the dialog builder attaches it as its content view.
	    final View searchLayout = inflater.inflate(R.layout.search_dialog, (ViewGroup) null);
	    // A fresh default filter is made each time the dialog opens, so settings from an earlier
	    // search are not carried over. The radius field is prefilled from it.
	    final WeANDSFSearchFilter filter = SearchFilterFactory.createDefaultSearch();
	    
	    EditText searchRadius = (EditText) searchLayout.findViewById(R.id.radiusEditText);
	    searchRadius.setText(String.valueOf(filter.getSearchRadius()));
	    
	    Spinner mapZoom = (Spinner)searchLayout.findViewById(R.id.zoomSpinner);
	    // Spinner position is zoom minus one, and the search click adds the one back.
	    mapZoom.setSelection(m_zoom-1);
	    
	    initSearchRadioSelection(searchLayout);
	    
	    searchDialogBuilder.setView(searchLayout).setPositiveButton(R.string.dialogSearch, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	// The search mode is read when the button is clicked, not when the dialog was
	        	// built.
	        	int searchType = getSearchType(searchLayout);
	        	
	        	try
	        	{
	        		//set map zoom level
	        		int searchZoom = ((Spinner)searchLayout.findViewById(R.id.zoomSpinner)).getSelectedItemPosition();
	        		// The inverse of the prefill: position 16 gives zoom 17.
	        		m_zoom = searchZoom + 1;
	        	}
	        	catch (NumberFormatException e)
	        	{
	        		m_zoom = 17;
	        	}
		    	
	        	//set SSIDMatch
	        	String ssidMatchStr = ((TextView) searchLayout.findViewById(R.id.ssidMatchEditText)).getText().toString();
	        	// SSIDs are separated by semicolons; the literal tokens "null" and "empty" become
	        	// a null entry and an empty string. For example, "home;null;empty" gives {"home",
	        	// null, ""}. StringTokenizer skips empty tokens, so "a;;b" gives two entries.
	        	if (! TextUtils.isEmpty(ssidMatchStr))
		    	{
	    			StringTokenizer st = new StringTokenizer(ssidMatchStr, ";");
	    			int ssidCount = st.countTokens();
	    			String[] ssidMatch = new String[ssidCount];
	    			for (int i = 0; i < ssidCount; i++)
	    			{
	    				String nextSsid = st.nextToken();
	    				if ("null".equals(nextSsid))
	    				{
	    					nextSsid = null;
	    				}
	    				else if ("empty".equals(nextSsid))
	    				{
	    					nextSsid = "";
	    				}
	    				ssidMatch[i] = nextSsid;
	    			}
	    			
	    			filter.setSsidMatch(ssidMatch);
		    	}
	        	
	        	//set focus location and search radius
	        	switch (searchType)
	        	{
	        		// Location mode: if latitude or longitude does not parse as a double, the
	        		// click returns without searching. A radius that does not parse leaves the
	        		// filter's default radius in place.
	        		case 0:
	        			double latitude;
	        			double longitude;
	        			try
	        			{
	        				latitude = Double.parseDouble(((TextView) searchLayout.findViewById(R.id.latEditText)).getText().toString());
	        				longitude = Double.parseDouble(((TextView) searchLayout.findViewById(R.id.longEditText)).getText().toString());
	        			}
	        			catch (NumberFormatException e)
	        			{
	        				return;
	        			}
			        	WeANDSFLocation loc = new WeANDSFLocation();
			        	loc.setLatitude(latitude);
			        	loc.setLongitude(longitude);
			        	filter.setFocusLocation(loc);
			        	
			        	try
			        	{
			        		double searchRadius = Double.parseDouble(((TextView) searchLayout.findViewById(R.id.radiusEditText)).getText().toString());
			        		filter.setSearchRadius(searchRadius);
			        	}
			        	catch (NumberFormatException e) {}
			        	
			        	break;
			        	
	        		case 1:
			        	// The zip code is passed through unchanged, with no format check.
			        	String zipCode = ((TextView) searchLayout.findViewById(R.id.zipCodeEditText)).getText().toString();
			        	filter.setZipCode(zipCode);
			        	
			        	break;
			        	
	        		case 2:
	        			Spinner countrySpinner = ((Spinner)searchLayout.findViewById(R.id.countrySpinner));
	                	String[] countries = WeANDSFSpotsListActivity.this.getResources().getStringArray(R.array.searchCountries);
	                	// The country is looked up by spinner position, so the spinner entries
	                	// must be in the same order as the searchCountries array.
	                	String country = countries[countrySpinner.getSelectedItemPosition()];
	                	String state = ((TextView) searchLayout.findViewById(R.id.stateEditText)).getText().toString();
	                	String city = ((TextView) searchLayout.findViewById(R.id.cityEditText)).getText().toString();
	                	
	                	filter.setCountry(country);
	                	filter.setState(state);
	                	filter.setCity(city);
	                	
	                	break;
	        	}
	        	
	        	//search
	        	LOG.d ("WeANDSFSpotsListActivity.showSearchDialog - search by filter:", filter);
	        	// Zoom is applied to the map before the search is sent.
	        	MapController mapController = ((MapView) findViewById(R.id.spotsMapView)).getController();
	        	mapController.setZoom(m_zoom);
	        	
	        	RemoteCallsManager.unq().searchNetworksInVicinity(filter);
	        	
		    	dialog.dismiss();
	        }
	    }).setNegativeButton(R.string.dialogCancel, 
	    		new DialogInterface.OnClickListener()
	    		{
	                public void onClick(DialogInterface dialog, int whichButton)
	                {
	                	dialog.dismiss();
	                }
	    		});
	    
	    // The positive button exists only after show(), so show() must come before getButton
	    // below.
	    final AlertDialog searchDialog = searchDialogBuilder.create();
	    searchDialog.show();
	    
	    // Must come after show(), because getButton returns the button only once the dialog is
	    // shown.
	    initSearchButtonEnabling(searchLayout, searchDialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	private int getSearchType(final View searchDialogView)
	{
		final RadioGroup searchRadioGroup = (RadioGroup) searchDialogView.findViewById(R.id.searchRadioGroup);
		
		int searchResourceId = searchRadioGroup.getCheckedRadioButtonId();
		// 0 means location. It is also the value when nothing is checked. The values 1 and 2 must
		// match the cases of the switch in the search click handler.
		int searchId = 0;
		if (searchResourceId == R.id.zipCodeRadioButton)
		{
			searchId = 1;
		}
		if (searchResourceId == R.id.addressRadioButton)
		{
			searchId = 2;
		}
		
		LOG.d ("WeANDSFSpotsListActivity.getSearchType - return search id:", searchId);
		
		return searchId;
	}
	
	private void initSearchRadioSelection(final View searchDialogView)
	{
		final RadioGroup searchRadioGroup = (RadioGroup) searchDialogView.findViewById(R.id.searchRadioGroup);
		
		// Enables only the fields of the checked mode and disables all the others.
		searchRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				searchDialogView.findViewById(R.id.latEditText).setEnabled(checkedId == R.id.locationRadioButton);
				searchDialogView.findViewById(R.id.longEditText).setEnabled(checkedId == R.id.locationRadioButton);
				searchDialogView.findViewById(R.id.radiusEditText).setEnabled(checkedId == R.id.locationRadioButton);
				
				searchDialogView.findViewById(R.id.zipCodeEditText).setEnabled(checkedId == R.id.zipCodeRadioButton);
				
				searchDialogView.findViewById(R.id.countrySpinner).setEnabled(checkedId == R.id.addressRadioButton);
				searchDialogView.findViewById(R.id.stateEditText).setEnabled(checkedId == R.id.addressRadioButton);
				searchDialogView.findViewById(R.id.cityEditText).setEnabled(checkedId == R.id.addressRadioButton);
			}
		});
		
		// If location is already checked in the layout, check() fires no change event. That is why
		// the other modes' fields are also disabled explicitly below.
		searchRadioGroup.check(R.id.locationRadioButton);
		
		searchDialogView.findViewById(R.id.zipCodeEditText).setEnabled(false);
		
		searchDialogView.findViewById(R.id.countrySpinner).setEnabled(false);
		searchDialogView.findViewById(R.id.stateEditText).setEnabled(false);
		searchDialogView.findViewById(R.id.cityEditText).setEnabled(false);
	}
	
	private void initSearchButtonEnabling(View searchDialogView, final Button searchButton)
	{
		// Starts disabled. It is enabled only when the checked mode's required fields are
		// non-empty: latitude and longitude for location, the zip code, or state and city for
		// address. Radius and country are never required.
		searchButton.setEnabled(false);
		
		final RadioButton locationRadioButton = (RadioButton) searchDialogView.findViewById(R.id.locationRadioButton);
		final EditText latEditText = (EditText) searchDialogView.findViewById(R.id.latEditText);
		final EditText longEditText = (EditText) searchDialogView.findViewById(R.id.longEditText);
		
		final RadioButton zipCodeRadioButton = (RadioButton) searchDialogView.findViewById(R.id.zipCodeRadioButton);
		final EditText zipCodeEditText = (EditText) searchDialogView.findViewById(R.id.zipCodeEditText);
		
		final RadioButton addressRadioButton = (RadioButton) searchDialogView.findViewById(R.id.addressRadioButton);
		final EditText stateEditText = (EditText) searchDialogView.findViewById(R.id.stateEditText);
		final EditText cityEditText = (EditText) searchDialogView.findViewById(R.id.cityEditText);
		
		TextWatcher textWatcher = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// This predicate is duplicated in the click listener below, so any change has to
				// be made in both places.
				searchButton.setEnabled(
						(locationRadioButton.isChecked() && ! TextUtils.isEmpty(latEditText.getText()) && ! TextUtils.isEmpty(longEditText.getText())) ||
						(zipCodeRadioButton.isChecked() && ! TextUtils.isEmpty(zipCodeEditText.getText())) || 
						(addressRadioButton.isChecked() && ! TextUtils.isEmpty(stateEditText.getText()) && ! TextUtils.isEmpty(cityEditText.getText())));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		};
		
		View.OnClickListener onClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchButton.setEnabled(
						(locationRadioButton.isChecked() && ! TextUtils.isEmpty(latEditText.getText()) && ! TextUtils.isEmpty(longEditText.getText())) ||
						(zipCodeRadioButton.isChecked() && ! TextUtils.isEmpty(zipCodeEditText.getText())) || 
						(addressRadioButton.isChecked() && ! TextUtils.isEmpty(stateEditText.getText()) && ! TextUtils.isEmpty(cityEditText.getText())));
			}
		};
		
		// Radio clicks re-check the condition, because switching mode without typing can change
		// whether the search button should be enabled.
		locationRadioButton.setOnClickListener(onClickListener);
		latEditText.addTextChangedListener(textWatcher);
		longEditText.addTextChangedListener(textWatcher);
		
		zipCodeRadioButton.setOnClickListener(onClickListener);
		zipCodeEditText.addTextChangedListener(textWatcher);
		
		addressRadioButton.setOnClickListener(onClickListener);
		stateEditText.addTextChangedListener(textWatcher);
		cityEditText.addTextChangedListener(textWatcher);
	}

	private void showAboutDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.aboutMenuStr)
			   .setIcon(android.R.drawable.ic_dialog_info)
		       .setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener()
		       {
					@Override
					public void onClick(DialogInterface dialog, int button)
					{
						dialog.dismiss();
					}
		       });

		// The message is the version label followed by the version string and a line break.
		builder.setMessage(getString(R.string.aboutSoftwareVersion) + WeFiVersionManager.weFiVer() + "\r\n");

		AlertDialog aboutDialog = builder.create();
		// Tapping outside the dialog does not dismiss it; the OK button does.
		aboutDialog.setCanceledOnTouchOutside(false);

		aboutDialog.show();
	}
	
	public void quit()
	{
		LOG.d ("WeANDSFSpotsListActivity.quit started");
		// Finishes the activity, which leads to onStop and onDestroy.
		finish();
	}
	
	/**
	 * Redraws the map from a list of search responses on the UI thread. The center spot is drawn
	 * first, then one overlay item for each response that has a venue.
	 */
	private class UpdateMapRnbl extends WeFiRunnable
	{
		private List<WeANDSFSearchResponse> m_spots;
		private WeFiLocation m_loc;
		
		/**
		 * Converts degrees to GeoPoint's integer microdegrees, with the cast truncating. For
		 * example, 32.0853 becomes 32085300.
		 */
		private static final double GEO_MULTI		= 1000000;
		
		public UpdateMapRnbl(List<WeANDSFSearchResponse> spots, WeFiLocation loc)
		{
			super(null, null);
			this.m_spots=spots;
			this.m_loc=loc;
		}

		@Override
		public void onRun () throws Exception
		{

			StringBuilder spotsLst = new StringBuilder ();
			// Builds a log line with one {SSID category distance} group for each response.
			if (m_spots!=null && m_spots.size()>0)
			{
				for (WeANDSFSearchResponse res : m_spots)
				{
					String resTxt = BaseUtil.buildStr ("{", res.getSSID (), " ", res.getCategory (), " ", 
														res.getDistance (), "}");
					spotsLst.append (resTxt);
				}
			}
			LOG.d ("UpdateMapRnbl.onRun started, spots: ", spotsLst);
			
			// A null or empty list leaves the map untouched; only the toast below runs.
			if (m_spots!=null && !m_spots.isEmpty ()){
				MapView spotsMap = (MapView) findViewById(R.id.spotsMapView);
				MapController mapController = spotsMap.getController();
				mapController.setZoom(m_zoom);
				List<Overlay> spotsList = spotsMap.getOverlays();
				Drawable spotIcon = WeANDSFSpotsListActivity.this.getResources().getDrawable(R.drawable.ic_spot_image_green_light_bkgr);  
				SpotsMap spots = new SpotsMap(spotIcon, WeANDSFSpotsListActivity.this);
				// Clears earlier spots and any location-services warning before the new overlay is
				// added.
				spotsMap.getOverlays().clear();
				
				// If the first response has a venue, the center moves to it. This changes the
				// WeFiLocation object the caller passed in.
				WeANDSFSearchResponse firstSpot = m_spots.get(0);
				if (firstSpot.getVenue ()!=null){
					LOG.d ("UpdateMapRnbl.onRun change center spot to: ", firstSpot);
					m_loc.setLatitude (firstSpot.getVenue ().getLatitude ());
					m_loc.setLongitude (firstSpot.getVenue ().getLongitude ());
				}
				
				AddCenterSpot (spots);
				
				for (WeANDSFSearchResponse response : m_spots)
				{
					// Responses without a venue have no coordinates, so they get no marker.
					if (response.getVenue() == null)
					{
						continue;
					}
					GeoPoint spotLocation = new GeoPoint((int) (response.getVenue().getLatitude()* GEO_MULTI), (int) (response.getVenue().getLongitude()* GEO_MULTI));
					String title = response.getSSID();
					String snippet = "City: " + response.getVenue().getCity() + ", Country: " + response.getVenue().getCountry() +
							"\nCoordinates: " + response.getVenue().getLatitude() + ", " +  response.getVenue().getLongitude();
					
					SpotOverlayItem spotItem = new SpotOverlayItem (spotLocation, title, snippet, response.getCategory(), WeANDSFSpotsListActivity.this);
					
					spots.addOverlay(spotItem);
				}
				
				// All markers go into one SpotsMap overlay, added once after the loop.
				spotsList.add(spots);
				
				// Pans to m_loc, which is the first venue if it had one and otherwise the caller's
				// location.
				spotsMap.getController().animateTo(new GeoPoint((int) (m_loc.getLatitude() * GEO_MULTI), (int) (m_loc.getLongitude() * GEO_MULTI)));
			
			}
			
			SingleWeFiApp.debugToast (false, "New map loaded");
		}
		
		private void AddCenterSpot(SpotsMap spots)
		{
			// The center marker is typed MY_LOCATION and has no category.
			GeoPoint spotLocation = new GeoPoint((int) (m_loc.getLatitude() * GEO_MULTI), (int) (m_loc.getLongitude() * GEO_MULTI));
			String title = "My Location";
			String snippet = "Coordinates: " + m_loc.getLatitude() + ", " + m_loc.getLongitude();
			
			SpotOverlayItem spotItem = new SpotOverlayItem (spotLocation, title, snippet, null, WeANDSFSpotsListActivity.this);
			spotItem.setSpotOverlayType (SpotOverlayItem.SpotOverlayType.MY_LOCATION);
			spots.addOverlay(spotItem);	
		}
	}
	
	private class UpdateSpotsRnbl extends WeFiRunnable
	{
		private List<WeANDSFNetworkInfo> m_orderedList;

		public UpdateSpotsRnbl(List<WeANDSFNetworkInfo> orderedList)
		{
			super(null, null);
			this.m_orderedList=orderedList;
		}

		@Override
		public void onRun () throws Exception
		{
			LOG.d ("UpdateSpotsRnbl.onRun started");
			// The adapter's data is replaced first and then the change is announced, so the
			// ListView reloads its rows.
			m_spotsListAdapter.updateSpotsList(m_orderedList);
			m_spotsListAdapter.notifyDataSetChanged();

			SingleWeFiApp.debugToast (false, "New list loaded");
			
			// Invalidates the focused view, if any, so it redraws after the list changes.
			View focused = getCurrentFocus();
			if (focused != null)
			{
				focused.invalidate();
			}
		}
	}
}
