/*
 * One test drives both sides of a notification tap. First, three Wi-Fi states and a software
 * update go straight into NotifMan, and the intent behind each tap or clear is kept. Then the kept
 * intents run the activities on the screens' side, where the first activity waits for the init
 * reply that the test feeds in. The order matters because getNextStartedActivity takes intents
 * from a single queue, so each one must be read right after the step that starts it.
 */
package com.bratenor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.bratenor.engine.logic.EngineService;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.dialog.DisplayOpnDialogActivity;
import com.bratenor.notifications.dialog.SaveCredentialsDialog;
import com.bratenor.sdk.client.WeFiTestLevelClient;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiServerState;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.AccountsActivity;
import com.bratenor.ui.base.GuiSingleWefiApp;

/**
 * Tapping a notification leads where its click type says. The engine's process shows the
 * notifications (its service created, the engine not started); then the screens' process, behind
 * the key check, runs the activities that their intents reach.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationClicksTest
{
	/**
	 * One test rather than several, because the intents saved on the engine side are checked later
	 * on the screens' side.
	 */
	@Test
	public void tappingANotificationLeadsWhereItsClickTypeSays() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The service is only created, so NotifMan has a context to post from while the engine
		// stays idle.
		Robolectric.buildService(EngineService.class).create();
		// "0" lets every state below post a notification, not only those that need an action.
		SingleServiceContext.settingChanger().setCurInetNotif("0");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		NotifMan notifMan = NotifMan.getInstance();
		// city is a WISPR network with OPN realm "r1", which comes back later as the opnRealmId
		// extra for AccountsActivity; cafe is a captive portal.
		WeFiAPInfo city = new WeFiAPInfo();
		city.setSSID("CityWiFi");
		city.setIsWispr(true);
		WeFiOpnInfo opn = new WeFiOpnInfo();
		WeFiOpnRealmInfo realm = new WeFiOpnRealmInfo();
		realm.setRealmId("r1");
		opn.setRealmInfo(realm);
		city.setOpnInfo(opn);
		WeFiAPInfo cafe = new WeFiAPInfo();
		cafe.setSSID("CafeNet");
		cafe.setIsCaptivePortal(true);

		// the engine's process: each notification as it shows, and what tapping or clearing it sends
		notifMan.onWiFiStateChanged(State(WeFiWiFiState.NO_INTERNET, WeFiInternetStatus.WF_WISPR_NO_CREDENTIALS, city));
		Intent askCredentials = Tap(nm, 1, app);
		notifMan.onWiFiStateChanged(State(WeFiWiFiState.INTERNET, WeFiInternetStatus.WF_INTERNET_VERIFIED, city));
		// Read before the next Tap, which also takes from the started-activity queue and would
		// otherwise return this dialog's intent.
		Intent saveDialog = shadowOf(app).getNextStartedActivity(); // offered at once, and by the notification
		Intent saveCredentials = Tap(nm, 1, app);
		notifMan.onWiFiStateChanged(State(WeFiWiFiState.NO_INTERNET, WeFiInternetStatus.WF_CAPTIVE, cafe));
		Intent login = Tap(nm, 1, app);
		// Clearing the captive notification fires its delete intent; the activity it starts is
		// checked near the end.
		shadowOf(nm).getNotification(1).deleteIntent.send();
		Intent cleared = shadowOf(app).getNextStartedActivity();
		// Posted under id 2, so the update notification sits beside the state notification under
		// id 1 instead of replacing it.
		notifMan.onSoftwareUpdateReady("/sdcard/update.apk", WeFiUpdateImportance.UPI_NON_CRITICAL, 2, "2.0", "", 100);
		Intent update = Tap(nm, 2, app);

		// the screens' process, with the state that the init reply brings after a valid key
		ReflectionHelpers.setStaticField(SingleWeFiApp.class, "s_unique", null);
		// The login tap lands in NotificationIntentExecuter, which stays open until the key
		// check's init reply arrives through the test client's callback, reached by reflection.
		Activity first = Robolectric.buildActivity(NotificationIntentExecuter.class, login).setup().get();
		WeFiTestLevelClient client = ReflectionHelpers.getField(GuiSingleWefiApp.getInstance(), "m_testClnt");
		IWeANDSFCallback callback = ReflectionHelpers.getField(client, "m_callback");
		WeFiSettingsData settings = new WeFiSettingsData();
		settings.setshowCredentialsDialog(true);
		WeFiExtendedState state = State(WeFiWiFiState.INTERNET, WeFiInternetStatus.WF_INTERNET_VERIFIED, city);
		state.setServerState(WeFiServerState.NONE);
		// An OK reply whose state is verified internet on city, with the credentials dialog turned
		// on in the settings.
		callback.onInitReplyExtended(null, WeANDSFResults.OK, state, settings, null);
		// Runs the work the reply posted, so the executer can finish and open the browser.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.isFinishing());
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("www.google.com", browser.getData().getHost());

		// The missing-credentials tap opens the OPN dialog titled with city's SSID; dismissing the
		// dialog must also finish its activity.
		Intent opnDialog = LeadsTo(askCredentials, app);
		assertEquals(DisplayOpnDialogActivity.class.getName(), opnDialog.getComponent().getClassName());
		Activity opnActivity = Robolectric.buildActivity(DisplayOpnDialogActivity.class, opnDialog).setup().get();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals("CityWiFi", shadowOf(shown).getTitle().toString());
		shown.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(opnActivity.isFinishing());

		Intent accounts = LeadsTo(saveCredentials, app);
		assertEquals(AccountsActivity.class.getName(), accounts.getComponent().getClassName());
		assertEquals("r1", accounts.getStringExtra("opnRealmId"));

		assertEquals(SaveCredentialsDialog.class.getName(), saveDialog.getComponent().getClassName());
		// Save opens the accounts screen but leaves the dialog open; only cancel closes it, here
		// with the checkbox checked first.
		Activity dialog = Robolectric.buildActivity(SaveCredentialsDialog.class, saveDialog).setup().get();
		assertEquals("CityWiFi", ((TextView) dialog.findViewById(R.id.SaveCredentialsTitleText)).getText().toString());
		dialog.findViewById(R.id.save_credentials_dialog_save).performClick();
		accounts = shadowOf(app).getNextStartedActivity();
		assertEquals(AccountsActivity.class.getName(), accounts.getComponent().getClassName());
		assertEquals("r1", accounts.getStringExtra("opnRealmId"));
		assertFalse(dialog.isFinishing());
		((CheckBox) dialog.findViewById(R.id.save_credentials_dialog_checkbox)).setChecked(true);
		dialog.findViewById(R.id.save_credentials_dialog_cancel).performClick();
		assertTrue(dialog.isFinishing());

		assertEquals(NotificationDeleteIntent.class.getName(), cleared.getComponent().getClassName());
		// The delete handler has nothing to show, so it is already finishing once setup returns.
		assertTrue(Robolectric.buildActivity(NotificationDeleteIntent.class, cleared).setup().get().isFinishing());

		assertEquals(SoftwareUpdateNotificationIntenExecuter.class.getName(), update.getComponent().getClassName());
		// The update tap starts an install view for the APK path passed to onSoftwareUpdateReady.
		Intent install = LeadsTo(update, app);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("/sdcard/update.apk", install.getData().getPath());
	}

	/** Fires the content intent of the notification shown under that id; returns what it starts. */
	private static Intent Tap(NotificationManager nm, int id, Application app) throws Exception
	{
		// Only contentIntent is fired; the delete intent is sent separately where the test needs
		// it.
		shadowOf(nm).getNotification(id).contentIntent.send();
		// a copy: the pending intents of one target share their extras, which the next notification updates
		return new Intent(shadowOf(app).getNextStartedActivity());
	}

	/** Runs the activity that the intent names; returns the activity that it starts in turn. */
	private static Intent LeadsTo(Intent tap, Application app) throws Exception
	{
		// The target activity class is read from the intent's component, so one helper serves
		// every click type.
		Class<? extends Activity> cls = Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, tap).setup().get();
		// The activity may finish through posted work, so the looper is idled before checking
		// isFinishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		return shadowOf(app).getNextStartedActivity();
	}

	/** The state as the engine's events handler builds it, in manual mode, without cell data. */
	private static WeFiExtendedState State(WeFiWiFiState wifi, WeFiInternetStatus inet, WeFiAPInfo active)
	{
		// Unlike NotifManTest's helper, the active AP is passed in as given and may be null, and
		// no network is ever offered as available.
		WeFiExtendedState state = new WeFiExtendedState();
		state.setConnectionMode(WeFiConnectionModeType.MANUAL_ON_WIFI);
		state.setWiFiState(wifi);
		state.setInetRes(inet);
		WeFiCellInfo cell = new WeFiCellInfo();
		cell.setCellDataState(WeFiCellDataState.DISCONNECTED);
		state.setActiveCell(cell);
		state.setWiFiAvailability(WeFiWiFiAvailabilities.NONE, null);
		state.setActiveAP(active);
		return state;
	}
}
