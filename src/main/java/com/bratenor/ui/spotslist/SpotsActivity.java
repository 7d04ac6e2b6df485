/*
 * Screen that lists visible access points under an action bar of toggles, both fragments declared
 * in the layout. State callbacks from the WeFiActivity base (init, scanUpdated, wifiStateChanged)
 * are forwarded to the fragments, which also pull the current state through getState when they are
 * created. An incoming intent flagged by a notification click may start a connection to the
 * recommended access point. A boolean intent extra puts the screen in read-only mode, which hides
 * the action bar, the options menu and list click handling.
 */
package com.bratenor.ui.spotslist;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.AccountsActivity;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.SettingsActivity;
import com.bratenor.ui.base.WeFiActivity;
import com.bratenor.ui.spotlist.R;
import com.bratenor.ui.spotslist.dialog.ApPrefDialog;
import com.bratenor.ui.spotslist.dialog.CellConnectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpotsActivity extends WeFiActivity {
    /**
     * Intent extra key read in onCreate; when the extra is absent the screen defaults to
     * read-only.
     */
    public static final String READ_ONLY_SPOTS_LIST = "readOnlySpotsList";

    /**
     * A fragment that shows a list of items as a list of spots.
     */
    public static class VisibleSpotsFragment extends ListFragment {
        private SpotsActivity m_hostSpotsActivity;
        private VisibleSpotsAdapter m_spotsAdapter;

        /**
         * Last highlighted row index, saved under "curChoice" and restored in onActivityCreated;
         * starts at 0.
         */
        private int mCurCheckPosition = 0;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                m_hostSpotsActivity = (SpotsActivity) activity;
            }
            catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must be SpotsActivity");
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Populate list with the visible spots adapter.
            m_spotsAdapter = new VisibleSpotsAdapter(getActivity());
            // The adapter must exist before updateSpotsList runs, since that method passes the
            // scan straight to it.
            setListAdapter(m_spotsAdapter);

            if (savedInstanceState != null) {
                // Restore last state for checked position.
                mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
            }
            // State is null until the base activity receives it; the list is then filled later
            // when init calls scanUpdated.
            if (m_hostSpotsActivity.getState() != null) {
                updateSpotsList(m_hostSpotsActivity.getState());
            }
            else {
                LOG.e("VisibleSpotsFragment.onActivityCreated: getstate() is null");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("curChoice", mCurCheckPosition);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // s_readOnly is the static flag set by the host's onCreate, so in read-only mode all
            // row clicks are ignored.
            if (!s_readOnly) {
                VisibleSpotsData.Item itemData = (VisibleSpotsData.Item) l.getItemAtPosition(position);
                // Type 0 rows are cast to VisibleSpotsData.ApItem and open ApPrefDialog; type 2
                // opens CellConnectDialog; other types do nothing.
                int itemType = itemData.getType();
                switch (itemType) {
                    case 0:
                        showDetails(position);
                        WeFiAPInfo apInfo = ((VisibleSpotsData.ApItem) itemData).getApInfo();
                        // If building the dialog throws IllegalArgumentException no dialog
                        // appears, but the row remains checked because showDetails ran first.
                        try {
                            new ApPrefDialog(getActivity(), apInfo).show();
                        }
                        catch (IllegalArgumentException ex) {
                            // error creating the dialog - not showing it
                        }
                        break;
                    case 2:
                        new CellConnectDialog(getActivity()).show();
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Helper function that marks the selected item as checked in the list.
         */
        void showDetails(int index) {
            mCurCheckPosition = index;

            // Highlight the selected item.
            getListView().setItemChecked(index, true);
        }

        public void updateSpotsList(WeFiExtendedState wefiState) {
            // A null state or null AP list leaves the adapter showing its previous contents.
            if (wefiState == null || wefiState.getVisibleAPList() == null) {
                return;
            }

            WeFiAPInfo[] apsArray = wefiState.getVisibleAPList();
            // Copied into an ArrayList because Arrays.asList returns a fixed-size view backed by
            // the array.
            ArrayList<WeFiAPInfo> visibleAps = new ArrayList<WeFiAPInfo>(Arrays.asList(apsArray));

            m_spotsAdapter.scanUpdated(visibleAps);
        }
    }

    private ActionBarFragment m_actionBar;
    private VisibleSpotsFragment m_spotsList;
    /**
     * Static, so it is shared with VisibleSpotsFragment and with every instance; the most recent
     * onCreate decides its value.
     */
    private static boolean s_readOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.spots_layout);
        FragmentManager fm = getSupportFragmentManager();
        // Both fragments come from the inflated layout, so they exist right after setContentView;
        // a view id bound to another fragment type would fail these casts.
        m_actionBar = (ActionBarFragment) fm.findFragmentById(R.id.action_bar);
        m_spotsList = (VisibleSpotsFragment) fm.findFragmentById(R.id.spots_list);

        s_readOnly = getIntent().getBooleanExtra(READ_ONLY_SPOTS_LIST, true);
        if (s_readOnly) {
            m_actionBar.getView().setVisibility(View.GONE);
        }
        // Routing the launching intent through onNewIntent gives notification extras the same
        // handling on first launch as on a reused instance.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent recievedIntent){
        super.onNewIntent(recievedIntent);
        boolean opnNotifClicked = recievedIntent.getBooleanExtra("opnCandidateClicked", false);
        boolean captiveNotifClicked = recievedIntent.getBooleanExtra("captiveCandidateClicked", false);
        // Intents without either notification extra, such as an ordinary launch, skip all connect
        // logic.
        if (opnNotifClicked || captiveNotifClicked) {

            WeFiExtendedState currentState = getCurrentState();
            // A null current state is treated like having no recommended access point.
            WeFiAPInfo recommendedAp = currentState == null ? null : currentState.getWiFiAvailability().RecommendedAccessPoint();
            if (recommendedAp == null) {
                LOG.i("SpotsActivity got message - apToConnect is null - ignoring");
            }
            else {
                //Only connect automatically to the AP that clicked on it's own notification i.e. only connect automatically if
                //    1. opnNotifClicked && recommendedAp is an OPN
                //    2. captiveNotifClicked && recommendedAp is a Captive
                boolean recommendedApOpn = recommendedAp.getIsOpn();
                // Connects only when the clicked notification matches the AP kind: for example, an
                // OPN click while the recommended AP is captive-only goes to the else branch and
                // just logs.
                if ((recommendedApOpn && opnNotifClicked) || (recommendedAp.getIsCaptivePortal() && captiveNotifClicked)) {

                    boolean tryToConnect = true;
                    if (recommendedApOpn) {
                        recommendedAp.getOpnInfo();
                    }
                    if (tryToConnect) {
                        LOG.i("SpotsActivity got message - connect to: ", recommendedAp.getSSID());
                        GuiSingleWefiApp.getInstance().cmds().connect(recommendedAp, null, true);
                    }
                    else {
                        LOG.i("SpotsActivity got message - open connection dialog : ", recommendedAp.getSSID());
                        new ApPrefDialog(this, recommendedAp).show();
                    }
                }
                else {
                    LOG.i("SpotsActivity got message - connect to other spot during the try to connect to OPN, so not connect to the OPN");
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu in read-only mode.
        if (s_readOnly) {
            return false;
        }

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wefi_spots_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * @see android.app.Activity#onOptionsItemSelected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu ids are examined only when the base class returns true for the item; otherwise
        // false is returned at once.
        if (!super.onOptionsItemSelected(item)) {
            return false;
        }
        int id = item.getItemId();
        FlowLogger.i(DynamicClassName, " onOptionsItemSelected ", id);
        // Any exception from a menu action is passed to ErrorReportsMngr and the method still
        // returns true.
        try {
            if (id == R.id.wefiSettingsMenuItem) {
                Intent settingsActivityIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsActivityIntent);
            }
            else if (id == R.id.wefiRefreshMenuItem) {
                GuiSingleWefiApp.getInstance().cmds().refreshScan();
            }
            else if (id == R.id.wefiAccountsMenuItem) {
                Intent accountsActivityIntent = new Intent(this, AccountsActivity.class);
                startActivity(accountsActivityIntent);
            }
            else if (id == R.id.wefiFeedbackMenuItem) {
                GuiSingleWefiApp.getInstance().cmds().sendLogMail();
            }
            else if (id == R.id.wefiAboutMenuItem) {
                showAboutDialog();
            }
            else if (id == R.id.wefiQuitMenuItem) {
                LOG.w("WeFiActivity: Quit Menu item pressed");
                quitApp();
            }
            else {
                // Ids not listed here are reported as unhandled.
                return false;
            }
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport(ex);
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Used by both fragments; can be null before the base activity has received state.
     */
    public WeFiExtendedState getState() {
        return getCurrentState();
    }

    @Override
    public void scanUpdated(WeFiExtendedState wefiState) {
        m_spotsList.updateSpotsList(wefiState);
    }

    @Override
    public void init(WeFiExtendedState wefiState) {
        // On init both fragments are refreshed once: the action bar toggles and, through
        // scanUpdated, the spots list.
        super.init(wefiState);
        m_actionBar.updateState(wefiState);
        scanUpdated(wefiState); // once on start
    }

    @Override
    public void wifiStateChanged(WeFiExtendedState wefiState) {
        super.wifiStateChanged(wefiState);
        // Every WiFi state change refreshes the toggles and the list, whatever the new state is.
        m_actionBar.updateState(wefiState);
        m_spotsList.updateSpotsList(wefiState);
        if (wefiState.getWiFiState() == WeFiWiFiState.DISABLED) {
            scanUpdated(wefiState); // once when WiFi is turned off
        }

        boolean autoMode = wefiState.getConnectionMode() == WeFiConnectionModeType.AUTO_ON_SCRN_ON;
        boolean isNoInternet = WeFiWiFiState.NO_INTERNET.equals(wefiState.getWiFiState());

        // The dialog check applies only outside AUTO_ON_SCRN_ON mode and only while the WiFi state
        // is NO_INTERNET.
        if ((!autoMode) && (isNoInternet)) {   //Make sure we are in MANUAL mode and WiFiState = NO_INTERNET (for safe)
            WeFiInternetStatus inetStatus = wefiState.getInetRes();
            LOG.d("Manual mode - wifiStateChanged: NO_INTERNET and WeFiInternetStatus = ",inetStatus);
            // Only these three WISPR statuses open ApPrefDialog for the active AP; any other
            // internet status is just logged above.
            if (WeFiInternetStatus.WF_WISPR_NO_CREDENTIALS.equals(inetStatus) ||
                    WeFiInternetStatus.WF_WISPR_WRONG_CREDENTIALS.equals(inetStatus) ||
                    WeFiInternetStatus.WF_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN.equals(inetStatus) ) {
                new ApPrefDialog(this, wefiState.getActiveAP()).show();
            }
        }

    }


    @Override
    public WeFiActivityType getActivityType() {
        // Identifies this screen to the base activity as the spots list.
        return WeFiActivityType.SPOTS_LIST_ACTIVITY;
    }

    @Override
    public boolean isRefreshMenuNeeded() {
        // Tells the base activity to offer the refresh menu entry, which onOptionsItemSelected
        // maps to refreshScan.
        return true;
    }


    @Override
    public void onRealmListUpdate(List<WeFiOpnRealmInfo> wefiOpnRealmList) {
    }
    @Override
    public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {

    }
}
