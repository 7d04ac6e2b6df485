/*
 * Starts a local HTTPS venue server that holds three places once for the whole class, and points
 * the JVM trust store at that server's certificate. The test then opens the tag dialog with a
 * state that carries the connected network and its location, and presses the public button. It
 * polls the main looper until the venue list gets its adapter, because the search answers outside
 * the main thread. It then checks which places are listed and in what order, and picks one.
 */
package com.bratenor.ui.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.ui.base.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.bratenor.test.HttpClientTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.foursquare.FoursquareServer;

/**
 * Tagging the connected network as public: the dialog asks the venue search for the places near the
 * network's location (the Foursquare stand-in, reached by its own host name) and lists them.
 */
@RunWith(HttpClientTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UgmDialogActivityTest {
    /**
     * Static, so the class-level setup and teardown share one server for every test in the class.
     */
    private static FoursquareServer s_venues;

    @BeforeClass
    public static void startVenueSearch() throws Exception {
        s_venues = new FoursquareServer();
        // Seen from the network at 40.7, -74.0, this place is about 14 m away and the next about
        // 550 m. The third is about 0.8 degrees of latitude and 1 of longitude off, which is over
        // 100 km, so it is expected to be left out. These distances fix the listed order.
        s_venues.add(new FoursquareServer.Place("v1", "Blue Cafe", "Coffee Shop", 40.7001, -74.0001, "1 Main St", "New York", "NY", "10001"));
        s_venues.add(new FoursquareServer.Place("v2", "Corner Deli", "Deli", 40.7050, -74.0, "5 Main St", "New York", "NY", "10001"));
        s_venues.add(new FoursquareServer.Place("v3", "Lake Hotel", "Hotel", 41.5, -75.0, "9 Lake Rd", "Lakeside", "PA", "18000"));
        // 443 is the default HTTPS port, so addresses without a port reach the server.
        s_venues.start(443);
        // Set before any connection is made, so the TLS handshake accepts the server's
        // certificate. With Conscrypt off, the JDK's own provider reads these properties.
        System.setProperty("javax.net.ssl.trustStore", s_venues.trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", s_venues.trustStorePassword());
    }

    @AfterClass
    public static void stopVenueSearch() {
        s_venues.stop();
        // Cleared so that classes run later in the same JVM see the default trust store.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    @Test
    public void publicTagListsTheVenuesNearTheNetwork() throws Exception {
        WeFiAPInfo ap = new WeFiAPInfo();
        ap.setSSID("CafeNet");
        WeFiLocation location = new WeFiLocation();
        location.setLatitude(40.7);
        location.setLongitude(-74.0);
        WeFiExtendedState state = new WeFiExtendedState();
        state.setActiveAP(ap);
        state.setWeFiLocation(location);
        // The state and the dialog type travel as extras; the type is passed by its value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UgmDialogActivity.class)
                .putExtra(UgmDialogActivity.WEFI_EXTRA_STRING_WEFI_STATE, state)
                .putExtra(UgmDialogActivity.WEFI_EXTRA_STRING_UGM_DIALOG_TYPE, UgmDialogActivity.UgmDialogType.UGM_DIALOG_TAG.getValue());
        UgmDialogActivity activity = Robolectric.buildActivity(UgmDialogActivity.class, intent).setup().get();
        assertEquals("CafeNet", ((TextView) activity.findViewById(R.id.ugmDialogTitleTextView)).getText().toString());

        activity.findViewById(R.id.ugmPublicButton).performClick();
        AlertDialog venues = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(venues);
        ListView list = (ListView) venues.findViewById(android.R.id.list);
        // The deadline is 20 s. Each pass delivers posted results and then sleeps 50 ms so the
        // background request can go on. If the deadline passes, the adapter is still null and the
        // count check fails.
        long end = System.currentTimeMillis() + 20000;
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the two places within reach, nearest first, then the "not listed" row
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Blue Cafe", ((TextView) first.findViewById(R.id.venue_name)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Corner Deli", ((TextView) second.findViewById(R.id.venue_name)).getText().toString());
        assertEquals(View.GONE, venues.findViewById(R.id.empty).getVisibility());
        // At least one request must have reached the server, so the list comes from the search.
        assertTrue(s_venues.requestCount() > 0);

        // choosing a venue sends the tag and closes the dialog
        list.performItemClick(first, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
