package com.bratenor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

import com.bratenor.engine.Engine;
import com.bratenor.engine.events.EventsHandler;
import com.bratenor.engine.logic.EngineService;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

/**
 * The status-bar notification follows the engine's state through connect, captive portal and
 * disconnect. The engine's service is created as Android creates it, with the engine object that
 * its start command makes, but the engine is not started: the test hands the notifications
 * manager the events that the engine would, so no engine event of its own comes in between.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifManTest
{
	@Test
	public void theNotificationFollowsTheStateThroughConnectCaptivePortalAndDisconnect() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// onCreate sets up the service's context, whose init listener registers NotifMan
		EngineService service = Robolectric.buildService(EngineService.class).create().get();
		assertTrue(((EventsHandler) SingleServiceContext.getInstance().engineEvntsLstnr()).keysList().contains("NOTIF_MAN"));
		SingleServiceContext.getInstance().setServiceCmds(new Engine(app, service));
		SingleServiceContext.settingChanger().setCurInetNotif("0"); // the user: always show
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowService fg = shadowOf(service);
		NotifMan notifMan = NotifMan.getInstance();

		notifMan.init(State(WeFiWiFiState.IDLE, null, null));
		Notification shown = shadowOf(nm).getNotification(1);
		assertEquals("Running", Title(shown));
		assertEquals("No internet connection", Text(shown));
		assertEquals(NotificationExecuter.NO_CONNECTION, shown.icon);

		notifMan.onWiFiStateChanged(State(WeFiWiFiState.ASSOCIATING, null, null));
		shown = shadowOf(nm).getNotification(1);
		assertEquals("Connecting to Wi-Fi", Title(shown));
		assertEquals("CafeNet", Text(shown));
		// not clearable, and it keeps the engine's service in the foreground
		assertTrue((shown.flags & Notification.FLAG_NO_CLEAR) != 0);
		assertEquals("Connecting to Wi-Fi", Title(fg.getLastForegroundNotification()));
		assertFalse(fg.isForegroundStopped());

		notifMan.onWiFiStateChanged(State(WeFiWiFiState.NO_INTERNET, WeFiInternetStatus.WF_CAPTIVE, null));
		shown = shadowOf(nm).getNotification(1);
		assertEquals("Log in to CafeNet", Title(shown));
		assertEquals("Tap to log in with the browser", Text(shown));
		assertEquals(NotificationExecuter.ACTION_REQUIRED, shown.icon);
		// tapping it opens the click handler with the captive portal's click type, clearing it the delete handler
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(NotificationIntentExecuter.class.getName(), tap.getComponent().getClassName());
		assertEquals(WeFiNotifClickType.NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET.getValue(), tap.getIntExtra("notifTypeKey", -1));
		assertEquals(NotificationDeleteIntent.class.getName(), shadowOf(shown.deleteIntent).getSavedIntent().getComponent().getClassName());

		notifMan.onWiFiStateChanged(State(WeFiWiFiState.INTERNET, WeFiInternetStatus.WF_INTERNET_VERIFIED, null));
		shown = shadowOf(nm).getNotification(1);
		assertEquals("Connected to Wi-Fi", Title(shown));
		assertEquals(NotificationExecuter.CONNECTED, shown.icon);
		assertEquals(WeFiNotifClickType.NCT_CONNECTED_TO_WIFI_WITH_INTERNET.getValue(),
				shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("notifTypeKey", -1));

		// disconnected, with a captive portal around: a notification the user may clear, which
		// takes the service out of the foreground
		WeFiAPInfo portal = new WeFiAPInfo();
		portal.setSSID("PortalNet");
		portal.setIsCaptivePortal(true);
		notifMan.onWiFiStateChanged(State(WeFiWiFiState.IDLE, null, portal));
		shown = shadowOf(nm).getNotification(1);
		assertEquals("PortalNet is available", Title(shown));
		assertEquals(0, shown.flags & Notification.FLAG_NO_CLEAR);
		assertTrue(fg.isForegroundStopped());

		// the user wants only the notifications that need an action: the next state clears it
		SingleServiceContext.settingChanger().setCurInetNotif("1");
		notifMan.onScanReceived(State(WeFiWiFiState.IDLE, null, null));
		assertNull(shadowOf(nm).getNotification(1));
	}

	/** The state as the engine's events handler builds it, in manual mode, without cell data. */
	private static WeFiExtendedState State(WeFiWiFiState wifi, WeFiInternetStatus inet, WeFiAPInfo recommended)
	{
		WeFiExtendedState state = new WeFiExtendedState();
		state.setConnectionMode(WeFiConnectionModeType.MANUAL_ON_WIFI);
		state.setWiFiState(wifi);
		state.setInetRes(inet);
		WeFiCellInfo cell = new WeFiCellInfo();
		cell.setCellDataState(WeFiCellDataState.DISCONNECTED);
		state.setActiveCell(cell);
		state.setWiFiAvailability(recommended == null ? WeFiWiFiAvailabilities.NONE : WeFiWiFiAvailabilities.CAPTIVE, recommended);
		if (wifi != WeFiWiFiState.IDLE)
		{
			WeFiAPInfo ap = new WeFiAPInfo();
			ap.setSSID("CafeNet");
			ap.setIsCaptivePortal(true);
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
