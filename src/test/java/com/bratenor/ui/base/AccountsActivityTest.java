package com.bratenor.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.sdk.client.WeFiTestLevelClient;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.ui.main.WeFiAppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The accounts screen lists the realms that the engine reports with saved credentials, each with
 * its status line, and keeps the others out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsActivityTest {

    private static WeFiOpnRealmInfo realm(String id, String name, boolean credentials) {
        WeFiOpnRealmInfo realm = new WeFiOpnRealmInfo();
        realm.setRealmId(id);
        realm.setRealmDisplayName(name);
        realm.setHasCredentials(credentials);
        realm.setHasCorrectCredentials(credentials);
        return realm;
    }

    /** Behind the key check: the reply that initAction sends after a valid key. */
    private static IWeANDSFCallback initReplied() throws Exception {
        WeFiTestLevelClient client = ReflectionHelpers.getField(GuiSingleWefiApp.getInstance(), "m_testClnt");
        IWeANDSFCallback callback = ReflectionHelpers.getField(client, "m_callback");
        callback.onInitReplyExtended(null, WeANDSFResults.OK, WeFiAppTest.idleState(WeFiConnectionModeType.AUTO_ON_SCRN_ON),
                new WeFiSettingsData(), null);
        return callback;
    }

    @Test
    public void accountsWithCredentialsAreListed() throws Exception {
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        IWeANDSFCallback callback = initReplied();
        List<WeFiOpnRealmInfo> realms = new ArrayList<WeFiOpnRealmInfo>();
        realms.add(realm("r1", "CityWiFi", true));
        realms.add(realm("r2", "AirportNet", false));
        // the engine's answer to the screen's realm list request
        callback.onRealmListUpdate(realms);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) accounts.findViewById(android.R.id.list);
        // CityWiFi, then the row that adds an account
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("CityWiFi", ((TextView) row.findViewById(R.id.account_name)).getText().toString());
        assertEquals(accounts.getString(R.string.accountListStatusChange),
                ((TextView) row.findViewById(R.id.account_status_line)).getText().toString());
        assertEquals(accounts.getString(R.string.accountListHeader),
                ((TextView) accounts.findViewById(R.id.accounts_header)).getText().toString());
    }

    @Test
    public void openedForARealmShowsItsAccountDialogOnceTheRealmsArrive() throws Exception {
        WeFiOpnInfo opn = new WeFiOpnInfo();
        opn.setRealmInfo(realm("cafe.example", "Cafe Chain", false));
        WeFiAPInfo ap = new WeFiAPInfo();
        ap.setOpnInfo(opn);
        // as the save-credentials popup's Save opens the screen
        AccountsActivity.showSaveAccountCred(RuntimeEnvironment.getApplication(), ap);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(AccountsActivity.class, opened).setup();
        List<WeFiOpnRealmInfo> realms = new ArrayList<WeFiOpnRealmInfo>();
        realms.add(realm("r1", "CityWiFi", true));
        realms.add(realm("cafe.example", "Cafe Chain", false));
        initReplied().onRealmListUpdate(realms);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Cafe Chain", ((TextView) dialog.findViewById(R.id.acc_realm_display_name)).getText().toString());
    }
}
