/*
 * Runs the WeFiApp launcher, a real SdkTestEngine and the spots list activity together under
 * Robolectric. A faked OK init reply makes the launcher emit the intent for the spots screen. The
 * engine then starts over shadowed Wi-Fi and location services and a find Wi-Fi file written
 * beforehand. The spots screen's client is taken out of RemoteCallsManager by reflection and
 * registered with the engine by hand. Because answers arrive from engine threads, the test waits
 * with await or timed loops rather than single looper idles.
 */
package com.bratenor.weandsf.spotslistui;

import static com.bratenor.ui.base.EngineProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.cache.findwifi.TLocationType;
import com.bratenor.cache.findwifi.WfCurrentPid;
import com.bratenor.cache.findwifi.WfFindWifiFileCreator;
import com.bratenor.cache.findwifi.WfVenueRecord;
import com.bratenor.cache.findwifi.WfWifiPlaceRecord;
import com.bratenor.cross.factories.enc.EncFactory;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.thrd.WfThreadFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.engine.sdk.SdkTestEngine;
import com.bratenor.file.FileGlobals;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.sdk.client.WeANDSFClient;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.ui.main.WeFiApp;
import com.bratenor.ui.main.WeFiAppTest;
import com.bratenor.weandsf.spotslistui.map.SpotsMap;
import com.bratenor.weandsf.spotslistui.remote.RemoteCallsManager;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

/**
 * The spots map, opened as the launcher opens it for Caller 2: its client, behind the key check,
 * gets the prioritized scan from the engine for the list, and the search dialog's search reaches
 * the engine, whose places near the point (its find Wi-Fi data) go on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class WeANDSFSpotsListActivityTest {
    /**
     * This is the search point; each place record below is positioned relative to it.
     */
    private static final double LAT = 32.0853, LON = 34.7818;

    private static WfWifiPlaceRecord place(String ssid, String name, double lat, double lon) {
        // Every record is an open cafe with the same address fields, so only SSID, venue name and
        // coordinates differ between places.
        return WfWifiPlaceRecord.Create(ssid, TEncMode.ENC_NONE, TCategory.CTG_CAFE, false,
                WfVenueRecord.Create(name, lat, lon, "IL", "", "Tel Aviv", "Dizengoff", "6433", TLocationType.LCT_INDOOR));
    }

    /** The titles of the items on the map, or null while it has none. */
    private static List<String> mapTitles(MapView map) {
        for (Overlay overlay : map.getOverlays()) {
            // Only a SpotsMap overlay holding at least one item counts. Empty overlays are passed
            // over, so callers can poll until items appear.
            if (overlay instanceof SpotsMap && ((SpotsMap) overlay).size() > 0) {
                List<String> titles = new ArrayList<String>();
                for (int i = 0; i < ((SpotsMap) overlay).size(); i++)
                    titles.add(((SpotsMap) overlay).getItem(i).getTitle());
                return titles;
            }
        }
        return null;
    }

    @Test
    public void listAndMapShowWhatTheEngineAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the home screen's map button asks the launcher for the spots map
        Intent launch = new Intent(app, WeFiApp.class).putExtra("Caller", 2);
        WeFiApp launcher = Robolectric.buildActivity(WeFiApp.class, launch).setup().get();
        // An OK init reply with an idle state lets the launcher go on and start the screen its
        // Caller extra asks for, which the next assertion reads as the next started activity.
        WeFiAppTest.initReply(WeANDSFResults.OK, WeFiAppTest.idleState(WeFiConnectionModeType.AUTO_ON_SCRN_ON), new WeFiSettingsData(), null);
        Intent spotsIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WeANDSFSpotsListActivity.class.getName(), spotsIntent.getComponent().getClassName());

        // the device: Wi-Fi on with a network in the air, location services off, and the engine's
        // find Wi-Fi data of the tile around the place
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // An open network whose SSID matches the CafeNet record written to the find Wi-Fi file
        // below.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("CafeNet", "00:11:22:33:44:55", "[ESS]", -50, 2412)));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the screen starts with no device position.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The cross-platform factories are installed before any find Wi-Fi file or engine work
        // begins.
        ThreadsGlobals.SetFactory(new WfThreadFactory());
        WfEncGlobals.SetFactory(new EncFactory());
        FileGlobals.SetFactory(new FileFactory());
        TimeGlobals.SetFactory(WeFiTimeFactory.unq());
        File pids = new File(WeFiUtil.getInternalCrossPlatformStorageLocation(app), "pids");
        pids.mkdirs();
        // The file is named FW_<pid>.bin, with the pid CalculatePid gives for the search point, so
        // the records sit under that pid.
        int pid = WfCurrentPid.CalculatePid(LAT, LON, 10);
        WfFindWifiFileCreator creator = WfFindWifiFileCreator.Create(pid, new File(pids, "FW_" + pid + ".bin").getPath());
        // Records are added only between OpenAndClean and Close.
        creator.OpenAndClean();
        creator.AddRecord(place("CafeNet", "Cafe", LAT + 0.001, LON));
        creator.AddRecord(place("LibraryFree", "Library", LAT, LON + 0.002));
        // FarAway lies 0.2 degrees of latitude off, while the other places are 0.001 and 0.002
        // degrees off. It appears in neither expected title list.
        creator.AddRecord(place("FarAway", "Far", LAT + 0.2, LON));
        creator.Close();
        shadowOf(app).clearStartedServices();
        SdkTestEngine engine = new SdkTestEngine(app);
        // awaitState must return a non-null state, so the engine is running before the spots
        // screen is built.
        assertNotNull(engine.awaitState());

        WeANDSFSpotsListActivity spots = Robolectric.buildActivity(WeANDSFSpotsListActivity.class, spotsIntent).setup().get();
        // its client is refused with the placeholder key, then registered as initAction registers
        // a client with a valid key
        final WeANDSFClient client = ReflectionHelpers.getField(RemoteCallsManager.unq(), "m_wClnt");
        // The client must answer INVALID_KEY before its private identity and callback, read by
        // reflection, are registered with the engine.
        await("the key check's answer", () -> client.getInitState() == WeANDSFResults.INVALID_KEY ? client : null);
        engine.register((WeFiSdkClientIdentity) ReflectionHelpers.getField(client, "m_id"),
                (IWeANDSFCallback) ReflectionHelpers.getField(client, "m_callback"));

        final ListView list = (ListView) spots.findViewById(R.id.spotsListView);
        // Polls until some row's spotName reads CafeNet; rows without a spotName view yield null
        // and are skipped.
        await("the prioritized list", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.spotName);
                if (name != null && "CafeNet".equals(name.getText().toString()))
                    return "CafeNet";
            }
            return null;
        });

        // without location services the map shows the warning; a search from the dialog (repeated
        // until the engine has loaded its data) puts the library's network near the point on the map
        final MapView map = (MapView) spots.findViewById(R.id.spotsMapView);
        // With no location, the map's only item is the requiresLocationServices text.
        assertEquals(Arrays.asList(spots.getString(R.string.requiresLocationServices)), mapTitles(map));
        List<String> titles = null;
        // Retries the search for up to 20 s. Each try idles the main looper for about 1 s in 20 ms
        // steps and rereads the titles, and the loop stops once they are My Location then
        // LibraryFree.
        for (long end = System.currentTimeMillis() + 20000; !Arrays.asList("My Location", "LibraryFree").equals(titles)
                && System.currentTimeMillis() < end;) {
            shadowOf(spots).clickMenuItem(R.id.weandsfSpotsListSearchMenuItem);
            AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) search.findViewById(R.id.latEditText)).setText(String.valueOf(LAT));
            ((EditText) search.findViewById(R.id.longEditText)).setText(String.valueOf(LON));
            ((EditText) search.findViewById(R.id.ssidMatchEditText)).setText("LibraryFree");
            assertTrue(search.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
            search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            for (long wait = System.currentTimeMillis() + 1000; System.currentTimeMillis() < wait; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                titles = mapTitles(map);
            }
        }
        // The SSID filter keeps LibraryFree alone; CafeNet, though near the point, is not shown.
        assertEquals(Arrays.asList("My Location", "LibraryFree"), titles);

        // with location services on, refresh finds the device's place, whose search brings the
        // places around it
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With the network provider enabled before refresh, the location simulated next gives the
        // screen a device position at the search point.
        shadowOf(spots).clickMenuItem(R.id.weandsfSpotsListRefreshMenuItem);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        shadowOf(locations).simulateLocation(here);
        // Without the dialog's SSID filter, both near places follow My Location, and FarAway is
        // still absent.
        await("the places around the device on the map",
                () -> Arrays.asList("My Location", "CafeNet", "LibraryFree").equals(mapTitles(map)) ? map : null);
    }
}
