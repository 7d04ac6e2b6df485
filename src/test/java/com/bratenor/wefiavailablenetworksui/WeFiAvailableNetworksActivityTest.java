/*
 * Robolectric tests for the available-networks activity, started through an intent that carries a
 * parcelable list of search results and a show-list flag. Each test first goes through open(),
 * which sets up the app singletons, metric distance units and a cellular scan state, and only then
 * builds the activity. The tests check how the list renders rows, how the map and list buttons
 * switch views, the toast shown when no state is held, and the script bridge on the map's web
 * view.
 */
package com.bratenor.wefiavailablenetworksui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.engine.os.factories.OsObjectsFactory;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFVenue;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.IGuiPrefs;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Nearby networks, opened as the home screen opens them with the search results it holds: the list
 * shows each network with its place and distance, and the map and list buttons switch the views.
 */
@RunWith(RobolectricTestRunner.class)
public class WeFiAvailableNetworksActivityTest {

    /**
     * Every network built here shares the same city, state, zip and coordinates and differs only
     * in SSID, street and distance. For example, network("CafeNet", "1 Main St", 120) should
     * render the address "1 Main St, Springfield\nIL US 62701".
     */
    private static WeANDSFSearchResponse network(String ssid, String street, double distance) {
        WeANDSFVenue venue = new WeANDSFVenue();
        venue.setStreet(street);
        venue.setCity("Springfield");
        venue.setState("IL");
        venue.setCountry("US");
        venue.setZipCode("62701");
        venue.setLatitude(40.7);
        venue.setLongitude(-74.0);
        WeANDSFSearchResponse network = new WeANDSFSearchResponse();
        network.setSSID(ssid);
        network.setCategory(WeANDSFApCategories.COFFEESHOP);
        network.setVenue(venue);
        network.setDistance(distance);
        return network;
    }

    /**
     * The cast fails with ClassCastException if the id is not a TextView, and a missing id gives a
     * NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the screen with the networks found, as the home screen's networks fragment does. */
    private static WeFiAvailableNetworksActivity open(ArrayList<WeANDSFSearchResponse> found) {
        // The flag is always true here, and the first test expects the list button to start
        // disabled.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeFiAvailableNetworksActivity.class)
                .putParcelableArrayListExtra(WeFiAvailableNetworksActivity.AVAILABLE_NETWORKS_LIST_EXTRA_KEY, found)
                .putExtra(WeFiAvailableNetworksActivity.AVAILABLE_NETWORKS_SHOW_LIST_KEY, true);
        // Each test calls open(), so the singleton is initialised again for every test on
        // Robolectric's application.
        GuiSingleWefiApp.init(RuntimeEnvironment.getApplication(), new GuiSingleWefiApp());
        // as the home screen's networks fragment does before it opens this screen
        OsObjects.init(new OsObjectsFactory());
        GuiPrefs.getInstance().setDistanceUnits(IGuiPrefs.DistanceUnits.METRIC);
        // the engine's last state, as the SDK hands it to the events handler: on cellular
        WeFiExtendedState state = new WeFiExtendedState();
        // Wi-Fi is idle and a cell is active, and this state is pushed through the events handler
        // before the activity exists. The second test later replaces it with null.
        state.setWiFiState(WeFiWiFiState.IDLE);
        state.setActiveCell(new WeFiCellInfo());
        GuiSingleWefiApp.getInstance().getGuiEventsHandler().onScanReceived(state);
        // setup() runs create, start, postCreate, resume and visible, and the view must be visible
        // for the isShown() checks below.
        return Robolectric.buildActivity(WeFiAvailableNetworksActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsTheNetworksFoundAndTheButtonsSwitchToTheMap() {
        ArrayList<WeANDSFSearchResponse> found = new ArrayList<WeANDSFSearchResponse>();
        found.add(network("CafeNet", "1 Main St", 120));
        found.add(network("LibraryNet", "9 Elm St", 2340));
        WeFiAvailableNetworksActivity activity = open(found);

        // The expected text is formatted from the same string resource with count 2, so a wording
        // change in the resource does not break it.
        assertEquals(activity.getString(R.string.availableNetworksListFound, 2),
                ((TextView) activity.findViewById(R.id.networksFoundNumberTextView)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.searchResultsListView);
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row, and row 0 must be the first
        // network added.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("CafeNet", text(first, R.id.networkNameTextView));
        assertEquals("1 Main St, Springfield\nIL US 62701", text(first, R.id.networkAddressTextView));
        assertEquals("2.3 km", text(list.getAdapter().getView(1, null, list), R.id.networkDistanceTextView));

        View listFragment = activity.findViewById(R.id.searchResultsListView);
        View mapView = activity.findViewById(R.id.availableNetworksMapWebView);
        assertFalse(activity.findViewById(R.id.listImageButton).isEnabled());
        // The map click should hide the list, show the web view and enable the list button, and
        // the list click brings the list back.
        activity.findViewById(R.id.mapImageButton).performClick();
        assertFalse(listFragment.isShown());
        assertTrue(mapView.isShown());
        assertTrue(activity.findViewById(R.id.listImageButton).isEnabled());
        activity.findViewById(R.id.listImageButton).performClick();
        assertTrue(listFragment.isShown());
    }

    @Test
    public void mapButtonWithoutAStateSaysTheMapNeedsInternet() {
        WeFiAvailableNetworksActivity activity = open(new ArrayList<WeANDSFSearchResponse>());
        // a scan event that carries no state
        GuiSingleWefiApp.getInstance().getGuiEventsHandler().onScanReceived(null);
        activity.findViewById(R.id.mapImageButton).performClick();
        assertEquals(activity.getString(R.string.availableNetworksMapOnlyOnline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapPageCanCallTheBridgeMethods() throws Exception {
        WeFiAvailableNetworksActivity activity = open(new ArrayList<WeANDSFSearchResponse>());
        // the object the map's web view offers the page's script under the name the page uses
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.availableNetworksMapWebView))
                .getJavascriptInterface("client_updateMapParams");
        // getMethod sees only public methods with exactly these parameter types and throws
        // NoSuchMethodException otherwise, which the test declares.
        assertTrue(bridge.getClass().getMethod("updateCurrentLocation", float.class, float.class)
                .isAnnotationPresent(JavascriptInterface.class));
        assertTrue(bridge.getClass().getMethod("clientDelay", int.class).isAnnotationPresent(JavascriptInterface.class));
    }
}
