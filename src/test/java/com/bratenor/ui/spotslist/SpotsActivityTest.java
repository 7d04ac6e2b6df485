/*
 * Exercises SpotsActivity in editable mode by feeding hand-built WeFiExtendedState objects
 * straight into the GuiSingleWefiApp singleton's events handler, then reading the list adapter,
 * dialogs and Wi-Fi toggle. Each test first builds a fresh activity, so the activity just set up
 * is the one that must receive what the handler forwards. Every event is followed by idling the
 * main looper before anything is read. The ap and rowText helpers keep state construction and row
 * inspection short.
 */
package com.bratenor.ui.spotslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFCellType;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiGuiGroup;
import com.bratenor.sdk.common.WeFiProfileStatus;
import com.bratenor.sdk.common.WeFiSignalStrength;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.spotlist.R;
import com.bratenor.ui.spotslist.dialog.CellConnectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

/**
 * The scan list: the state that the SDK hands GuiSingleWefiApp's events handler fills the list by
 * group, and a network's row opens its dialog, which asks a password only for an encrypted network
 * without a profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotsActivityTest {

    /**
     * Signal, affinity, category and profile status are fixed to a single value, so test networks
     * differ only in SSID, group and encryption. NO_PROFILE together with encryption is what makes
     * a network's dialog ask for a password.
     */
    private static WeFiAPInfo ap(String ssid, WeFiGuiGroup group, WeANDSFEncryptionType enc) {
        WeFiAPInfo ap = new WeFiAPInfo();
        ap.setSSID(ssid);
        ap.setGuiGroup(group);
        ap.setEncType(enc);
        ap.setSignalStrength(WeFiSignalStrength.GOOD);
        ap.setAffinity(WeFiApAffinity.APA_NONE);
        ap.setCategory(WeANDSFApCategories.NONE);
        ap.setProfileStatus(WeFiProfileStatus.NO_PROFILE);
        return ap;
    }

    /**
     * Asks the adapter for a fresh view of the row (convertView null) rather than reading
     * on-screen children. It throws a NullPointerException if that row's layout has no view with
     * the given id.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanFillsTheListAndARowOpensItsDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotsActivity.class)
                .putExtra(SpotsActivity.READ_ONLY_SPOTS_LIST, false);
        SpotsActivity activity = Robolectric.buildActivity(SpotsActivity.class, intent).setup().get();

        WeFiExtendedState state = new WeFiExtendedState();
        WeFiCellInfo cell = new WeFiCellInfo();
        cell.setCellPhoneType(WeFiCellPhoneType.NONE);
        state.setActiveCell(cell);
        // One open network in the approved group and one WPA2 network in the other group. This
        // gives the list two group headers and makes both dialog cases reachable: one without a
        // password and one with a password.
        state.setVisibleAPList(new WeFiAPInfo[] {
                ap("FreeCafe", WeFiGuiGroup.AP_GUI_GROUP_APPROVED, WeANDSFEncryptionType.NOT_ENCRYPTED),
                ap("Neighbour", WeFiGuiGroup.AP_GUI_GROUP_OTHER, WeANDSFEncryptionType.WPA2_ENCRYPTED) });
        // as the SDK observer hands the engine's state on
        GuiSingleWefiApp.getInstance().getGuiEventsHandler().onScanReceived(state);
        // Idling runs whatever the handler queued on the UI thread, so the adapter is read only
        // after the new state has been applied.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // approved header, the cell row, FreeCafe, other header, Neighbour
        assertEquals(5, list.getAdapter().getCount());
        // Row 1, the cell row, is not read here. Rows 0 and 3 are read through the header's
        // category_text_id, and rows 2 and 4 through spot_name.
        assertEquals(activity.getString(R.string.spot_list_category_approved), rowText(list, 0, R.id.category_text_id));
        assertEquals("FreeCafe", rowText(list, 2, R.id.spot_name));
        assertEquals(activity.getString(R.string.spot_list_category_other), rowText(list, 3, R.id.category_text_id));
        assertEquals("Neighbour", rowText(list, 4, R.id.spot_name));

        // performItemClick takes the row view, its position and an id, and the id simply repeats
        // the position. Row 4 is Neighbour, a WPA2 network with no profile.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.password_fields).getVisibility());
        // For this network only the password group shows; the user name field stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.ap_pref_user_name).getVisibility());

        // The first dialog is dismissed before the second click, so only FreeCafe's dialog is left
        // showing when the latest dialog is fetched.
        dialog.dismiss();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
        // FreeCafe is NOT_ENCRYPTED, so no password is asked even though it also has no profile.
        assertEquals(View.GONE, open.findViewById(R.id.password_fields).getVisibility());
        // Connect closes the dialog
        open.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the closing of the dialog is checked here; no connect request to the engine is
        // observed.
        assertTrue(!open.isShowing());
    }

    @Test
    public void cellRowWithoutAnActiveCellShowsNoCarrier() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotsActivity.class)
                .putExtra(SpotsActivity.READ_ONLY_SPOTS_LIST, false);
        SpotsActivity activity = Robolectric.buildActivity(SpotsActivity.class, intent).setup().get();
        // a device without a cell radio: the state has no active cell
        WeFiExtendedState state = new WeFiExtendedState();
        // No setActiveCell call is made, so the active cell keeps whatever WeFiExtendedState
        // starts with. The list still puts its cell row at index 1.
        state.setVisibleAPList(new WeFiAPInfo[] { ap("FreeCafe", WeFiGuiGroup.AP_GUI_GROUP_APPROVED, WeANDSFEncryptionType.NOT_ENCRYPTED) });
        GuiSingleWefiApp.getInstance().getGuiEventsHandler().onScanReceived(state);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // In place of an operator name, row 1's spot_name carries the no-carrier text.
        assertEquals(activity.getString(R.string.spot_list_no_cellular_carrier), rowText(list, 1, R.id.spot_name));
        // The adapter reports the row as disabled, so the list treats it as not clickable and no
        // cell dialog can open from it.
        assertFalse(list.getAdapter().isEnabled(1));
    }

    @Test
    public void wifiSwitchShowsItsProgressUntilTheWifiStateSettles() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotsActivity.class)
                .putExtra(SpotsActivity.READ_ONLY_SPOTS_LIST, false);
        SpotsActivity activity = Robolectric.buildActivity(SpotsActivity.class, intent).setup().get();
        WeFiExtendedState on = new WeFiExtendedState();
        // IDLE counts as Wi-Fi on for the toggle, which is therefore expected to be checked
        // afterwards.
        on.setWiFiState(WeFiWiFiState.IDLE);
        GuiSingleWefiApp.getInstance().getGuiEventsHandler().onWiFiStateChanged(on);
        shadowOf(Looper.getMainLooper()).idle();
        ToggleButton wifi = (ToggleButton) activity.findViewById(R.id.WiFiOnToggleButton);
        assertTrue(wifi.isChecked());

        // Clicking the checked toggle asks to turn Wi-Fi off. The activity answers with the
        // turningWiFiOff progress dialog and disables the toggle.
        wifi.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.turningWiFiOff), shadowOf(progress).getMessage().toString());
        assertFalse(wifi.isEnabled());

        // switching keeps the progress up; the settled state closes it and frees the switch
        WeFiExtendedState disabling = new WeFiExtendedState();
        // DISABLING is an in-between state, and the progress dialog must stay up through it.
        disabling.setWiFiState(WeFiWiFiState.DISABLING);
        GuiSingleWefiApp.getInstance().getGuiEventsHandler().onWiFiStateChanged(disabling);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.isShowing());
        WeFiExtendedState off = new WeFiExtendedState();
        // DISABLED is a settled state: it dismisses the progress dialog, enables the toggle again
        // and leaves it unchecked.
        off.setWiFiState(WeFiWiFiState.DISABLED);
        GuiSingleWefiApp.getInstance().getGuiEventsHandler().onWiFiStateChanged(off);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertTrue(wifi.isEnabled());
        assertFalse(wifi.isChecked());
    }

    @Test
    public void cellRowOpensTheCellDialogWithTheEngineCell() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotsActivity.class)
                .putExtra(SpotsActivity.READ_ONLY_SPOTS_LIST, false);
        SpotsActivity activity = Robolectric.buildActivity(SpotsActivity.class, intent).setup().get();
        WeFiExtendedState state = new WeFiExtendedState();
        WeFiCellInfo cell = new WeFiCellInfo();
        // A GSM phone on a UMTS cell with data already connected. The dialog reads the operator
        // name, the cell type for the icon level and the data state for the connect button from
        // this cell.
        cell.setCellPhoneType(WeFiCellPhoneType.GSM);
        cell.setCellType(WeANDSFCellType.UMTS);
        cell.setHomeNetworkOperatorName("Carrier One");
        cell.setCellDataState(WeFiCellDataState.CONNECTED);
        state.setActiveCell(cell);
        state.setVisibleAPList(new WeFiAPInfo[] { ap("FreeCafe", WeFiGuiGroup.AP_GUI_GROUP_APPROVED, WeANDSFEncryptionType.NOT_ENCRYPTED) });
        GuiSingleWefiApp.getInstance().getGuiEventsHandler().onScanReceived(state);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // No looper idle comes before this read, so the dialog must already exist when the click
        // returns.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof CellConnectDialog);
        assertEquals(activity.getString(R.string.CellularNetwork), shadowOf(dialog).getTitle().toString());
        assertEquals("Carrier One", ((TextView) dialog.findViewById(R.id.cell_operator_name)).getText().toString());
        // the 3G level of the cell icon
        assertEquals(2, ((ImageView) dialog.findViewById(R.id.cell_image)).getDrawable().getLevel());
        // cellular data is connected already
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // The negative button closes the dialog, and the idle lets the dismissal run before
        // isShowing is checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
