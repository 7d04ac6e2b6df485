package com.bratenor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bratenor.engine.Engine;
import com.bratenor.engine.EngineDevice;
import com.bratenor.engine.logic.EngineService;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.NotificationPref;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.GuiPrefs;

/**
 * The status-bar notification of the engine's process, and the engine's service in the foreground,
 * as the engine's state goes through connect, captive portal and disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifManTest
{
	@Test
	public void theNotificationFollowsTheStateThroughConnectCaptivePortalAndDisconnect() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The engine as the app starts it (or as an earlier test left it running), and its service.
		// The test hands the notifications manager the states that the engine's events carry, so
		// the engine's own events are not handed to it here.
		Engine engine = EngineDevice.startEngine(app);
		Field serviceField = Engine.class.getDeclaredField("m_engineService");
		serviceField.setAccessible(true);
		EngineService service = (EngineService) serviceField.get(engine);
		GuiPrefs.getInstance().setTutorialHasBeenShown(true);
		// The user's choice in the settings: show every notification
		SingleWeFiApp.settingChanger().setCurInetNotif(String.valueOf(NotificationPref.ALWAYS_SHOW.getPrefsValue()));
		NotificationManager nm = (NotificationManager) SingleWeFiApp.getInstance().App().getSystemService(Context.NOTIFICATION_SERVICE);
		NotifMan notifMan = NotifMan.getInstance();

		notifMan.onWiFiStateChanged(State(WeFiWiFiState.ASSOCIATING, false, null));
		Notification shown = shadowOf(nm).getNotification(1);
		assertEquals("Connecting to Wi-Fi", Title(shown));
		assertEquals("CafeNet", Text(shown));
		// not clearable, and it keeps the engine's service in the foreground
		assertTrue((shown.flags & Notification.FLAG_NO_CLEAR) != 0);
		assertEquals("Connecting to Wi-Fi", Title(shadowOf(service).getLastForegroundNotification()));

		notifMan.onWiFiStateChanged(State(WeFiWiFiState.INTERNET, false, WeFiInternetStatus.WF_INTERNET_VERIFIED));
		shown = shadowOf(nm).getNotification(1);
		assertEquals("Connected to Wi-Fi", Title(shown));
		assertEquals(R.drawable.ic_stat_notify_connected, shown.icon);

		notifMan.onWiFiStateChanged(State(WeFiWiFiState.NO_INTERNET, true, WeFiInternetStatus.WF_CAPTIVE));
		shown = shadowOf(nm).getNotification(1);
		assertEquals("Log in to CafeNet", Title(shown));
		assertEquals(R.drawable.ic_stat_action_required, shown.icon);

		notifMan.onWiFiStateChanged(State(WeFiWiFiState.SEARCHING, false, null));
		shown = shadowOf(nm).getNotification(1);
		assertEquals("WeFi is running", Title(shown));
		assertEquals("No internet connection", Text(shown));
		assertFalse(shadowOf(service).isForegroundStopped());

		// A captive portal around while disconnected: a notification the user may clear, which
		// takes the service out of the foreground
		WeFiExtendedState around = State(WeFiWiFiState.SEARCHING, false, null);
		WeFiAPInfo portal = new WeFiAPInfo();
		portal.setSSID("PortalNet");
		portal.setIsCaptivePortal(true);
		around.setWiFiAvailability(WeFiWiFiAvailabilities.CAPTIVE, portal);
		notifMan.onScanReceived(around);
		shown = shadowOf(nm).getNotification(1);
		assertTrue(Title(shown).startsWith("PortalNet"));
		assertEquals(0, shown.flags & Notification.FLAG_NO_CLEAR);
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	private static WeFiExtendedState State(WeFiWiFiState wifi, boolean captive, WeFiInternetStatus inet)
	{
		WeFiExtendedState state = new WeFiExtendedState();
		state.setConnectionMode(WeFiConnectionModeType.MANUAL_ON_WIFI);
		state.setWiFiState(wifi);
		state.setInetRes(inet);
		WeFiCellInfo cell = new WeFiCellInfo();
		cell.setCellDataState(WeFiCellDataState.DISCONNECTED);
		state.setActiveCell(cell);
		state.setWiFiAvailability(WeFiWiFiAvailabilities.NONE, null);
		if (wifi != WeFiWiFiState.SEARCHING)
		{
			WeFiAPInfo ap = new WeFiAPInfo();
			ap.setSSID("CafeNet");
			ap.setIsCaptivePortal(captive);
			state.setActiveAP(ap);
		}
		return state;
	}

	private static String Title(Notification n)
	{
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private static String Text(Notification n)
	{
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
