package com.bratenor.ui.base.dialog;

import static com.bratenor.ui.base.EngineProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.core.CoreTestEnv;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.ui.base.AccountsActivity;
import com.bratenor.ui.base.EngineProcess;
import com.bratenor.ui.base.R;
import com.bratenor.ui.spotslist.SpotsActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding an account with the engine running in its own process: the accounts screen lists the
 * engine's realms, the account dialog of a realm saves what the user types, and the engine's
 * realm then has the credentials.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoDialogTest {

    /** The position of the realm in the list, with or without credentials, or null. */
    private static Integer row(ListView list, boolean withCredentials) {
        if (list.getAdapter() == null)
            return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof WeFiOpnRealmInfo && "Cafe Chain".equals(((WeFiOpnRealmInfo) item).getRealmDisplayName())
                    && ((WeFiOpnRealmInfo) item).hasCredentials() == withCredentials)
                return i;
        }
        return null;
    }

    @Test
    public void accountDialogSavesTheCredentialsInTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the engine's operator data names the realm
        CoreTestEnv.WriteOpnFile(new File(WeFiUtil.getInternalCrossPlatformStorageLocation(app)));
        final EngineProcess engine = new EngineProcess(app);
        Intent spotsIntent = new Intent(app, SpotsActivity.class).putExtra(SpotsActivity.READ_ONLY_SPOTS_LIST, false);
        SpotsActivity spots = Robolectric.buildActivity(SpotsActivity.class, spotsIntent).setup().get();
        // the key check refuses the app's placeholder key; the client is then registered behind it
        engine.registerScreens();
        await("the engine's realm", () -> engine.call(engine.call("com.bratenor.core.CoreFactory", "GetOpnRealmMgr"), "GetRealm", "cafe.example"));

        shadowOf(spots).clickMenuItem(R.id.wefiAccountsMenuItem);
        Intent next = shadowOf(spots).getNextStartedActivity();
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class, next).setup().get();
        final ListView list = (ListView) accounts.findViewById(android.R.id.list);
        // no account has credentials yet: the list holds the row that adds one, which lists the realms
        await("the engine's realms", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 ? list : null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        int position = await("the realm to add", () -> row(list, false));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

        AccountInfoDialog dialog = (AccountInfoDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cafe Chain", ((TextView) dialog.findViewById(R.id.acc_realm_display_name)).getText().toString());
        TextView save = (TextView) dialog.findViewById(R.id.acc_info_save_button);
        assertFalse(save.isEnabled());
        ((TextView) dialog.findViewById(R.id.acc_info_user_name)).setText("bob");
        assertFalse(save.isEnabled());
        ((TextView) dialog.findViewById(R.id.acc_info_password)).setText("pw1");
        assertTrue(save.isEnabled());
        save.performClick();
        assertFalse(dialog.isShowing());
        // the engine's realm holds them, the user qualified by the realm; the list shows them
        await("the engine's credentials", () -> {
            Object realm = engine.call(engine.call("com.bratenor.core.CoreFactory", "GetOpnRealmMgr"), "GetRealm", "cafe.example");
            Object creds = engine.call(realm, "GetCredentials");
            return creds != null && "bob@cafe.example".equals(engine.call(creds, "Username")) ? creds : null;
        });
        accounts.refreshAccountsList();
        position = await("the account with credentials", () -> row(list, true));
        assertEquals("bob@cafe.example", ((WeFiOpnRealmInfo) list.getAdapter().getItem(position)).getUserName());
    }
}
