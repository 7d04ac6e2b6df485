/*
 * Loads a server-rendered map page into a WebView by POSTing a form-encoded parameter string to
 * the find-WiFi server URL from GuiPrefs. The first onResume builds the WebView through
 * initMapWebView, which installs a client that keeps map-server links inside the view and hands
 * others to an external viewer, registers a JavaScript bridge, loads the map and starts a location
 * request. Each detected location reloads the map with freshly built parameters: last known
 * location, carrier names, installation tag, locale, build fields and display metrics. m_mapError
 * records whether the last load showed the local error page, and the page calls back through
 * UpdateMapInterface to trigger network searches.
 */
package com.bratenor.wefiavailablenetworksui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.location.LocationDetectedListener;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiLocationProvider;
import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.dialog.LoaderDialog;
import com.bratenor.ui.base.event.GuiEventsHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.EnumSet;
import java.util.Locale;

public class WeFiAvailableNetworksMapFragment extends WeFiAvailableNetworksFragment
{
	/**
	 * Null until initMapWebView runs; onResume treats null as "not yet set up", and reloadMap
	 * clears it to force a rebuild.
	 */
	private WebView             m_mapWebView;
	/**
	 * Name under which the UpdateMapInterface object is exposed to the page, so page scripts call
	 * client_updateMapParams.updateCurrentLocation(...) and
	 * client_updateMapParams.clientDelay(...).
	 */
	private static final String CURRENT_MAP_UPDATE_METHOD = "client_updateMapParams";
	private static final int    WEB_ID = 104;
	/**
	 * Keys of the POST body; buildParametersString appends each one as &name=value.
	 */
	private static final String WEB_ID_PARAM_NAME = "id";
	private static final String LOCATION_PARAM_NAME = "ll";
	private static final String DEVICE_PARAM_NAME = "dName";
	private static final String SERVER_PARAM_NAME = "srv";
	private static final String CURRENT_CARRIER_PARAM_NAME = "cCrr";
	private static final String HOME_CARRIER_PARAM_NAME = "hCrr";
	private static final String UNITS_TYPE_PARAM_NAME = "unt";
	private static final String LANGUAGE_PARAM_NAME = "lang";
	private static final String TAG_PARAM_NAME = "tag";
	private static final Object OS_REL_PARAM_NAME = "osrel";
	private static final String PLATFORM_PARAM_NAME = "plat";
  private static final int PLATFORM_NUMBER = 1;
	private static final String MANUFACTURER_PARAM_NAME = "dMan";
	private static final String MODEL_PARAM_NAME = "dMod";
	private static final Object PRODUCT_PARAM_NAME  = "prod";
	private static final Object DISPLAY_PARAM_NAME  = "disp";
	private static final Object DENSITY_PARAM_NAME  = "dens";
	private static final Object DENSITY_DPI_PARAM_NAME   = "densdpi";
	private static final Object SCALED_DENSITY_PARAM_NAME  = "scldens";
	private static final Object HEIGHT_PIXELS_PARAM_NAME  = "higtPxl";
	private static final Object WIDTH_PIXELS_PARAM_NAME  = "widtPxl";
	private static final Object XDPI_PARAM_NAME  = "xpdi";
	private static final Object YDPI_PARAM_NAME  = "ypdi";
	private static final Object PHONE_TYPE_PARAM_NAME  = "phty";
	private static final Object ACTIVITY_HEIGHT_PARAM_NAME  = "actHeight";
	private static final Object ACTIVITY_WIDTH_PARAM_NAME  = "actWidth";
	private static final Object SCREEN_SIZE_PARAM_NAME  = "scrsize";
	/**
	 * Joins latitude and longitude inside the ll value, e.g. ll=32.08,34.78; getLocation's result
	 * is appended without urlEncode, so the comma goes out literally.
	 */
	private static final String LAT_LONG_SEPARATOR = ",";

	/**
	 * Every pair, including the first, starts with this prefix, so the body always begins
	 * "&id=104&ll=...".
	 */
	private static final String PARAM_NAME_PREFIX = "&";

	/**
	 * Set from the page through UpdateMapInterface.clientDelay.
	 */
	private int m_delayMilliSeconds;
  // Create my own location detector
  private WeFiLocationDetector m_locationDetector = new WeFiLocationDetector(
      new LocationDetectedListener()
      {
          // The detected loc is not passed along; loadMap rebuilds every parameter and reads the
          // location through WeFiLocationDetector.getLastLocation().
          @Override
          public void onLocationDetected(WeFiLocation loc)
          {
              loadMap();
          }
      }, 0L, 100.0F);
  /**
   * True after the local error HTML was loaded, false once a POST to the map server has been
   * started; exposed through mapError().
   */
  private boolean m_mapError = false;
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 {
	     LOG.d("WeFiAvailableNetworksMapFragment.onCreateView started");
	     View fragmentView = null;
	     try
	     {
	         // If inflation throws, the error is reported and null is returned as the fragment's
	         // view.
	         fragmentView = inflater.inflate(R.layout.available_networks_map_layout, container, false);
	     } 
	     catch (Throwable e)
	     {
	         ErrorReportsMngr.errorReport(e);
	     }
	     return fragmentView;
	 }

	@Override
	public void onResume()
	{
	    super.onResume();
	    try
	    {
	        LOG.d("WeFiAvailableNetworksMapFragment::onResume");
	        // The WebView is set up only once, so resuming again does not reload the page or
	        // register the bridge a second time; reloadMap is the way to force a rebuild.
	        if (m_mapWebView == null)
	        {
	            initMapWebView();
	        }
	    } 
	    catch (Throwable e)
	    {
	        ErrorReportsMngr.errorReport(e);
	    }
	}

  @Override
  public void onStop()
  {
      super.onStop();
      // Unregisters on every stop; onResume does not restart the location request while
      // m_mapWebView is already set.
      if (m_locationDetector!=null)
          m_locationDetector.unregisterLocationListener(null);
  }

	/**
	 * Package-private accessor paired with reloadMap.
	 */
	boolean mapError()
	{
	    return m_mapError;
	}


	void reloadMap()
	{
	    // Clearing the field first makes initMapWebView look the view up again, reinstall the
	    // client and bridge, reload the page and start a new location request.
	    m_mapWebView = null;
	    initMapWebView();
	}

	private void initMapWebView()
	{
		try
		{
			// The view is looked up in the activity rather than in the fragment's own view, so the
			// layout must already be attached when onResume runs; a null result throws below and
			// is reported by the catch.
			m_mapWebView =  (WebView)m_availableNetworksActivity.findViewById(R.id.availableNetworksMapWebView);

			m_mapWebView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String urlString)
				{
					// Starting at true means that if parsing throws, the WebView is still told the
					// URL was handled and does not load it.
					boolean openExternally = true;
					try
					{
						// Parse the URL String
						String host = Uri.parse(urlString).getHost();
						LOG.d("WeFiAvailableNetworksMapFragment.initMapWebView - in shouldOverrideUrlLoading - host = ",host,", url = ",urlString);

						// Only the map server's pages stay inside the map view; other links open in the browser
						String mapHost = Uri.parse(GuiPrefs.getInstance().getFindWiFiServerUrl()).getHost();
						// Hosts are compared ignoring case; a URL with no host, or with a host
						// different from the server URL's host, is opened through ACTION_VIEW,
						// while returning false lets the WebView load map-server pages itself.
						openExternally = (host == null || !host.equalsIgnoreCase(mapHost));
						if (openExternally)
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
							view.getContext().startActivity(intent);
						}
					} 
					catch (Throwable t)
					{
						ErrorReportsMngr.errorReport(t);
					}

					return openExternally;
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					try
					{
						LOG.d("onPageFinished: url=",url);
						// Dismissal is posted to the UI thread and skipped when the activity is
						// finishing.
						m_availableNetworksActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(!m_availableNetworksActivity.isFinishing())
								    LoaderDialog.dismissWaitingDialog();
							}
						});

					} catch (Throwable t)
					{
						ErrorReportsMngr.errorReport(t);
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl)
				{
					super.onReceivedError(view, errorCode, description, failingUrl);
					try
					{
						LOG.d("WeFiAvailableNetworksMapFragment.onReceivedError - error code = ",errorCode,", error description = ", description);
						// getString needs the fragment attached to an activity, so the error page
						// is loaded and the flag set only while isAdded() is true.
						if(isAdded()) {
                            m_mapWebView.loadData(getString(R.string.availableNetworksMapHtmlErrorMessage), "text/html; charset=utf-8", null);
                            m_mapError = true;
                        }
					} catch (Throwable t)
					{
						ErrorReportsMngr.errorReport(t);
					}
				}

			});

			m_mapWebView.getSettings().setLightTouchEnabled(true);
			// JavaScript must be enabled for the map page and for its calls through the bridge.
			m_mapWebView.getSettings().setJavaScriptEnabled(true);

			// Register Java methods callable from JavaScript
			UpdateMapInterface updateMapLocationInterface = new UpdateMapInterface();
			// The page reaches the annotated methods of UpdateMapInterface through this name.
			m_mapWebView.addJavascriptInterface(updateMapLocationInterface, CURRENT_MAP_UPDATE_METHOD);
			// The client and bridge are installed before the first load, because a bridge object
			// is only injected into pages loaded after addJavascriptInterface.
			loadMap();

			// Requests a fix from GPS and network; the listener then calls loadMap again, so the
			// page can load twice, first with the last known location and then after detection.
			m_locationDetector.acquireCurrentLocation(EnumSet.of(WeFiLocationProvider.GPS, WeFiLocationProvider.NETWORK));

		} 
		catch (Throwable t)
		{
			ErrorReportsMngr.errorReport(t);
		}	
	}

	private void loadMap()
	{
    try
    {
        // The URL and body are built on the calling thread; the WebView and dialog calls are
        // posted to the UI thread, where WebView methods must run.
        final String findWiFiSrvrUrl = GuiPrefs.getInstance().getFindWiFiServerUrl();
        final String postData = buildParametersString();
        LOG.d("initMapWebView: URL=",findWiFiSrvrUrl,", postData=",postData);
        m_availableNetworksActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Shown before every load, whether the POST or the error page follows;
                    // onPageFinished dismisses it.
                    LoaderDialog.showWaitingDialog(m_availableNetworksActivity);

                    if (m_availableNetworksActivity.isConnectedInternet()) 
                    {
                        // postUrl sends the body as an application/x-www-form-urlencoded POST, and
                        // m_mapError is reset only on this path.
                        m_mapWebView.postUrl(findWiFiSrvrUrl, postData.getBytes());
                        m_mapError = false;
                    } else 
                    {
                        m_mapWebView.loadData(getString(R.string.availableNetworksMapHtmlErrorMessage), "text/html; charset=utf-8", null);
                        m_mapError = true;
                    }
                } catch(Throwable e)
                {
                    ErrorReportsMngr.errorReport(e);
                }
            }
        });
    } catch (Throwable e)
    {
        ErrorReportsMngr.errorReport(e);
    }
	}

	/**
	 * Builds the POST body in a fixed order; if any step throws, the error is reported with the
	 * server URL and whatever was appended so far is returned, e.g.
	 * "&id=104&ll=32.08,34.78&srv=..." cut off at the failing step.
	 */
	private String buildParametersString()
	{
		StringBuilder parameters = new StringBuilder("");
		
		try
		{
			parameters.append(PARAM_NAME_PREFIX).append(WEB_ID_PARAM_NAME).append("=").append(WEB_ID);
			parameters.append(PARAM_NAME_PREFIX).append(LOCATION_PARAM_NAME).append("=").append(getLocation());
			parameters.append(PARAM_NAME_PREFIX).append(SERVER_PARAM_NAME).append("=").append(urlEncode(getServerUrl()));
			parameters.append(PARAM_NAME_PREFIX).append(UNITS_TYPE_PARAM_NAME).append("=").append(getUnitsType());
			parameters.append(PARAM_NAME_PREFIX).append(LANGUAGE_PARAM_NAME).append("=").append(getLanguage());
			parameters.append(PARAM_NAME_PREFIX).append(HOME_CARRIER_PARAM_NAME).append("=").append(urlEncode(getHomeCarrier()));
			parameters.append(PARAM_NAME_PREFIX).append(CURRENT_CARRIER_PARAM_NAME).append("=").append(urlEncode(getCurrentCarrier()));
			parameters.append(PARAM_NAME_PREFIX).append(TAG_PARAM_NAME).append("=").append(urlEncode(getTagName()));
			parameters.append(PARAM_NAME_PREFIX).append(OS_REL_PARAM_NAME).append("=").append(urlEncode(android.os.Build.VERSION.RELEASE));
			parameters.append(PARAM_NAME_PREFIX).append(PLATFORM_PARAM_NAME).append("=").append(PLATFORM_NUMBER);
			parameters.append(PARAM_NAME_PREFIX).append(MANUFACTURER_PARAM_NAME).append("=").append(urlEncode(android.os.Build.MANUFACTURER));
			parameters.append(PARAM_NAME_PREFIX).append(DEVICE_PARAM_NAME).append("=").append(urlEncode(android.os.Build.DEVICE));
			parameters.append(PARAM_NAME_PREFIX).append(MODEL_PARAM_NAME).append("=").append(urlEncode(android.os.Build.MODEL));
			parameters.append(PARAM_NAME_PREFIX).append(PRODUCT_PARAM_NAME).append("=").append(urlEncode(android.os.Build.PRODUCT));
			parameters.append(PARAM_NAME_PREFIX).append(DISPLAY_PARAM_NAME).append("=").append(urlEncode(android.os.Build.DISPLAY));

			// Metrics come from the activity's default display.
			DisplayMetrics dm = new DisplayMetrics();
			Display display  = (m_availableNetworksActivity).getWindowManager().getDefaultDisplay();
			display.getMetrics(dm) ;
			parameters.append(PARAM_NAME_PREFIX).append(DENSITY_PARAM_NAME).append("=").append(dm.density);
			parameters.append(PARAM_NAME_PREFIX).append(DENSITY_DPI_PARAM_NAME).append("=").append(dm.densityDpi);
			parameters.append(PARAM_NAME_PREFIX).append(SCALED_DENSITY_PARAM_NAME).append("=").append(dm.scaledDensity);
			parameters.append(PARAM_NAME_PREFIX).append(HEIGHT_PIXELS_PARAM_NAME).append("=").append(dm.heightPixels);
			parameters.append(PARAM_NAME_PREFIX).append(WIDTH_PIXELS_PARAM_NAME).append("=").append(dm.widthPixels);

			parameters.append(PARAM_NAME_PREFIX).append(XDPI_PARAM_NAME).append("=").append(dm.xdpi);
			parameters.append(PARAM_NAME_PREFIX).append(YDPI_PARAM_NAME).append("=").append(dm.ydpi);

			// Screen size (diagonal, in inches)
			double high = dm.heightPixels / (dm.density * 160);
			double width = dm.widthPixels / (dm.density * 160);
			double size = Math.sqrt(Math.pow(high,2) + Math.pow(width, 2));
			parameters.append(PARAM_NAME_PREFIX).append(SCREEN_SIZE_PARAM_NAME).append("=").append(size);

			// Real size in inches
			double actHeight = dm.heightPixels / dm.ydpi;
			double actWidth = dm.widthPixels / dm.xdpi ;

			parameters.append(PARAM_NAME_PREFIX).append(ACTIVITY_HEIGHT_PARAM_NAME).append("=").append(actHeight);
			parameters.append(PARAM_NAME_PREFIX).append(ACTIVITY_WIDTH_PARAM_NAME).append("=").append(actWidth);

			// The integer phone type constant from TelephonyManager.
			parameters.append(PARAM_NAME_PREFIX).append(PHONE_TYPE_PARAM_NAME).append("=").append(getPhoneType());
		} 
		catch (Throwable t)
		{
			ErrorReportsMngr.errorReport(t,"Loading map from: "+GuiPrefs.getInstance().getFindWiFiServerUrl());
		}

		return parameters.toString();
	}

	/**
	 * String.valueOf turns a null value into the text "null" instead of throwing, so a missing
	 * carrier name is sent as "null"; an empty string stays empty.
	 */
	private static String urlEncode(String value) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	private int getPhoneType() 
	{
		TelephonyManager tlMngr = (TelephonyManager)(m_availableNetworksActivity.getSystemService(Context.TELEPHONY_SERVICE));
		return tlMngr.getPhoneType();
	}

	private String getTagName()
	{
		// Stays empty when no extended state is available.
		String tagName = "";
		
		WeFiExtendedState weFiExtendedState = getWeFiExtendedState();
		if(weFiExtendedState != null)
		{
			tagName = weFiExtendedState.getInstallationTag();
		}
		
		return tagName;
	}


	private String getLocation()
	{
		String locationStr = "";
		
		// ll is sent empty until some location has been detected.
		WeFiLocation location = WeFiLocationDetector.getLastLocation();
		if(location != null)
		{
			locationStr = BaseUtil.buildStr(location.getLatitude(),LAT_LONG_SEPARATOR,location.getLongitude());
		}
		
		return locationStr;
	}

	private String getServerUrl()
	{
		return GuiSingleWefiApp.settingChanger().getConnectivityServerUrl();
	}

	private String getHomeCarrier()
	{
		String homeCarrier = "";
		
		WeFiCellInfo weFiCellInfo = getWeFiCellInfo();
		if(weFiCellInfo != null)
		{
			homeCarrier = weFiCellInfo.getHomeNetworkOperatorName();
		}

		return homeCarrier;
	}

	private String getCurrentCarrier()
	{
		String currentCarrier = "";
		
		WeFiCellInfo weFiCellInfo = getWeFiCellInfo();
		if(weFiCellInfo != null)
		{
			currentCarrier = weFiCellInfo.getCurrentNetworkOperatorName();
		}
	
		return currentCarrier;
	}

	/**
	 * Walks app, events handler, state and active cell, returning null at the first missing link;
	 * both carrier getters then send empty strings.
	 */
	private WeFiCellInfo getWeFiCellInfo()
	{
		WeFiCellInfo weFiCellInfo = null;
		
		WeFiExtendedState weFiExtendedState = getWeFiExtendedState();
		if(weFiExtendedState != null)
		{
			weFiCellInfo = weFiExtendedState.getActiveCell();
		}

		return weFiCellInfo;
	}
	
	/**
	 * Returns null if the app singleton or its events handler is missing.
	 */
	private WeFiExtendedState getWeFiExtendedState()
	{
		WeFiExtendedState weFiExtendedState = null;
		
		GuiSingleWefiApp guiSingleWefiApp = GuiSingleWefiApp.getInstance();
		if(guiSingleWefiApp != null)
		{
			GuiEventsHandler guiEventsHandler = guiSingleWefiApp.getGuiEventsHandler();
			if(guiEventsHandler != null)
			{
				weFiExtendedState = guiEventsHandler.getWefiState();
			}
		}
	
		return weFiExtendedState;
	}

	private String getUnitsType()
	{
		// Sent as the toString() text of the distance-units preference.
		return GuiPrefs.getInstance().getDistanceUnits().toString();
	}

	private String getLanguage()
	{
		// The default locale's language code, e.g. "en".
		return Locale.getDefault().getLanguage();
	}

	public  class UpdateMapInterface
	{
		@JavascriptInterface
		public void updateCurrentLocation(float latitude,float longitude)
		{
			try
			{
				LOG.d("Web updated: mapLocation=", String.valueOf(latitude),",",String.valueOf(longitude));
				// Starts a search for networks around the position the page reports, using a
				// filter the activity builds from latitude and longitude.
				GuiSingleWefiApp.getInstance().searchNetworksInVicinity(WeFiAvailableNetworksActivity.getSearchFilter(latitude,longitude));
			} 
			catch (Throwable t)
			{
				ErrorReportsMngr.errorReport(t, "mapLocation="+String.valueOf(latitude)+","+String.valueOf(longitude));
			}
		}
		
		@JavascriptInterface
		public void clientDelay(int milliSeconds)
		{
			try
			{
				LOG.d("Web updated: delay=", String.valueOf(milliSeconds)," ms");
				// Written from the bridge thread; every failure is caught and reported together
				// with the value received.
				m_delayMilliSeconds = milliSeconds;
			} 
			catch (Throwable t)
			{
				ErrorReportsMngr.errorReport(t,"clientDelay milliSeconds="+String.valueOf(milliSeconds));
			}
		}
		
	}
}
