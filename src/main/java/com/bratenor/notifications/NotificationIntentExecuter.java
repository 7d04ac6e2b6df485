/*
 * Activity that runs when a notification posted by NotificationExecuter is tapped. Once init
 * receives the state, it reads the type code from the intent extra and converts it to a
 * WeFiNotifClickType. It then runs the action for that type: connecting, opening the spots list,
 * accounts, a dialog or a browser, or enabling Wi-Fi wake-up. Finally it sends a
 * NotificationClickedEvent carrying the type and the related access point, and finishes. The
 * access point helpers read getCurrentState and return null when there is no state.
 */
package com.bratenor.notifications;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.notifications.dialog.DisplayOpnDialogActivity;
import com.bratenor.sdk.common.NotificationClickedEvent;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.ui.base.AccountsActivity;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.WeFiActivity;
import com.bratenor.ui.base.WeFiBaseActivity;
import com.bratenor.ui.base.dialog.UgmDialogActivity;

import java.util.List;

public class NotificationIntentExecuter extends WeFiBaseActivity {

    protected final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.NotifMan);

    /**
     * These match the type codes of the same names in NotificationExecuter, and connectToAP
     * switches on them.
     */
    protected static final int CAPTIVE = 4;
    protected static final int ACCEPT_TERMS_OPN = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing else runs here; the click is handled in init, after a state has been passed in.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init(WeFiExtendedState wefiState) {
        super.init(wefiState);
        notificationClickHandle();
        // finish follows the handler in every case, errors included, because the handler catches
        // every Throwable.
        finish();
    }

    private void notificationClickHandle() {
        try {
            WeFiAPInfo ap = null;
            // A missing extra gives -1. A code that cannot be converted is only logged and leaves
            // notifType null, in which case no action runs and no event is sent.
            int notifInt = getIntent().getIntExtra(NotificationExecuter.NOTIFICATION_TYPE_EXTRA_KEY, -1);
            WeFiNotifClickType notifType = null;
            try {
                notifType = WeFiNotifClickType.fromIntToEnum(notifInt);
            } catch (Exception e) {
                LOG.e("error in converting to WeFiNotifClickType from ", Integer.toString(notifInt));
            }
            
            FlowLogger.i("NotificationIntenExecuter type ", notifType);
            
            if (notifType == null) {
                LOG.e("NotificationIntenExecuter : notifType is null");
            } else {
                switch (notifType) {
                // Captive types try to connect first and only then fetch the recommended AP for
                // the event; connectToAP looks that AP up again on its own.
                case NCT_CAPTIVE_AVAILABLE_WHILE_CELL_CONNECTED:
                case NCT_CAPTIVE_AVAILABLE_WHILE_NOT_CONNECTED:
                    connectToAP(CAPTIVE);
                    ap = getMostAvailableAP();
                    break;
                case NCT_OPEN_WIFI_AVAILABLE_WHILE_CELL_CONNECTED:
                case NCT_OPEN_WIFI_AVAILABLE_WHILE_NOT_CONNECTED:
                case NCT_OPN_AVAILABLE_WHILE_CELL_CONNECTED:
                case NCT_OPN_AVAILABLE_WHILE_NOT_CONNECTED:
                case NCT_SPOC_WHILE_CELL_CONNECTED:
                case NCT_SPOC_WHILE_NOT_CONNECTED:
                    ap = getMostAvailableAP();
                    showSpotsList();
                    break;
                case NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET:
                    ap = getActiveAP();
                    showSpotsList();
                    break;
                case NCT_WRONG_CREDENTIALS_WHILE_CELL_CONNECTED:
                case NCT_WRONG_CREDENTIALS_WHILE_NOT_CONNECTED:
                    ap = getMostAvailableAP();
                    showAccountsActivity();
                    break;
                case NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED:
                case NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET:
                    ap = getMostAvailableAP();
                    autoWifiOnAndToast();
                    break;
                case NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED:
                    ap = getActiveAP();
                    autoWifiOnAndToast();
                    break;
                case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WITHOUT_CREDENTIALS:
                case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WRONG_CREDENTIALS:
                    ap = getActiveAP();
                    showOpnDialog();
                    break;
                case NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_AND_HAS_CREDENTIALS_BUT_WISPR_STILL_FAILED:
                case NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET:
                    ap = getActiveAP();
                    openBrowserToLogin();
                    break;
                case NCT_CONNECTED_TO_CELLULAR:
                case NCT_NOT_CONNECTED:
                    ap = getMostAvailableAP();
                    showSpotsList();
                    break;
                case NCT_CONNECTING_TO_WIFI_WHILE_CELL_CONNECTED:
                case NCT_CONNECTING_TO_WIFI_WHILE_NOT_CONNECTED:
                case NCT_CONNECTED_TO_WIFI_WITH_INTERNET:
                    ap = getActiveAP();
                    showSpotsList();
                    break;
                case NCT_UGM:
                    ap = getActiveAP();
                    showUgm();
                    break;
                case NCT_SAVE_WISPR_CREDENTIALS:
                    ap = getActiveAP();
                    showSaveAccountCred(ap);
                    break;
                case NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED:
                case NCT_ACCEPT_TERMS_AVAILABLE_WHILE_NOT_CONNECTED:
                    ap = getMostAvailableAP();
                    connectToAP(ACCEPT_TERMS_OPN);
                    break;
                // No action runs for this type, but the statistics event below is still sent.
                case NCT_AUTO_UPDATE:
                    LOG.e("NotificationIntenExecuter got notifType NCT_SOFTWARE_UPDATE - should be called to SoftwareUpdateNotificationIntenExecuter");
                    break;
                // A type without its own case opens the main screen through an implicit intent
                // that names only the action.
                default:
                    LOG.e("NotificationIntenExecuter notifType unknown, notifInt is", Integer.toString(notifInt));
                    showHomeScreen();
                    break;
                }
                // The event is sent for every non-null type, and ap may be null when there was no
                // state or no matching AP.
                NotificationClickedEvent event = new NotificationClickedEvent(notifType, ap);
                SingleWeFiApp.getInstance().cmds().sendStatisticsEvent(event);
            }
        } catch (Throwable e) {
            ErrorReportsMngr.errorReport(e);
        }
    }

    private void showOpnDialog() {
        // Started from the application context, hence FLAG_ACTIVITY_NEW_TASK; the other launch
        // helpers below do the same.
        Intent intent = new Intent(SingleWeFiApp.getInstance().App(), DisplayOpnDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SingleWeFiApp.getInstance().App().startActivity(intent);
    }

    /**
     * Returns the recommended access point from the current state, or null when there is no state.
     */
    private WeFiAPInfo getMostAvailableAP() {
        WeFiAPInfo ap = null;
        if (getCurrentState() != null) {
            ap = getCurrentState().getWiFiAvailability().RecommendedAccessPoint();

        }
        return ap;
    }

    private WeFiAPInfo getActiveAP() {
        WeFiAPInfo ap = null;
        if (getCurrentState() != null) {
            ap = getCurrentState().getActiveAP();
        } else {
            LOG.e("NotificationIntenExecuter.getActiveAP - WeFiActivity.getState() is null");
        }
        return ap;
    }

    /**
     * Unlike this helper, the fallbacks in connectToAP call showSpotsList directly, without
     * finishing stopped activities first.
     */
    private void showSpotsList() {
        WeFiActivity.finishStoppedActivities();
        GuiSingleWefiApp.getInstance().showSpotsList();
    }

    private void autoWifiOnAndToast() {
        // The setting is switched on whatever its current value, before the confirmation toast
        // appears.
        SingleWeFiApp.getInstance().cmds().getSettingChanger().setWfAutomaticWiFiOnEnabled(true);
        WeFiActivity.finishStoppedActivities();
        LOG.d("Enable wake up Wi-Fi due to notification pressed");
        SingleWeFiApp.toast(SingleWeFiApp.getInstance().App().getString(R.string.wakeUpWifiIsEnabledToast), true);
    }

    private void showAccountsActivity() {
        Intent intent = new Intent(SingleWeFiApp.getInstance().App(), AccountsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SingleWeFiApp.getInstance().App().startActivity(intent);
    }

    private void showUgm() {
        // The dialog needs both the state and its active AP, and it receives the whole state as an
        // extra. If either is missing, only an error is logged.
        if (getCurrentState() != null && getCurrentState().getActiveAP() != null) {
            Intent intent = new Intent(SingleWeFiApp.getInstance().App(), UgmDialogActivity.class);
            intent.putExtra("wefiextendedstate", getCurrentState());
            intent.putExtra("ugmtype", UgmDialogActivity.UgmDialogType.UGM_DIALOG_NOTIFICATION.getValue());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WeFiActivity.finishStoppedActivities();
            SingleWeFiApp.getInstance().App().startActivity(intent);
        } else {
            LOG.e("NotificationIntentExecuter.showUgm - state is null or active AP is null");
        }
    }

    private void showHomeScreen() {
        android.content.Intent intent = new android.content.Intent("com.bratenor.WEFI_MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SingleWeFiApp.getInstance().App().startActivity(intent);

    }

    private void showSaveAccountCred(WeFiAPInfo ap) {
        AccountsActivity.showSaveAccountCred(SingleWeFiApp.getInstance().App(), ap);
    }

    private void openBrowserToLogin() {
        // The current time is appended so that each opened address differs from the previous one
        // and is not answered from a cache.
        String uriStr = "http://www.google.com?t=" + System.currentTimeMillis();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SingleWeFiApp.getInstance().App().startActivity(intent);
    }

    /**
     * Connects to the recommended AP only if three things hold. The most important availability
     * must match the requested type, the AP must have the matching property, and the AP must be
     * unencrypted or have a profile. Every other case, including a null AP, opens the spots list
     * instead. Example: type CAPTIVE, availability CAPTIVE, a captive AP, encrypted with no
     * profile; doConnect stays true, yet the spots list opens.
     */
    private void connectToAP(int type) {// Triggered by click on notification for captive portal and open accept terms
        WeFiAPInfo ap = getMostAvailableAP();
        WeFiWiFiAvailabilities avl = null;
        boolean doConnect = true;
        if (getCurrentState() != null) {
            avl = getCurrentState().getWiFiAvailability().MostImportant();
        }
        if (ap == null) {
            LOG.e("ignoring,NotificationIntenExecuter.connectToAP: ap is null");
            GuiSingleWefiApp.getInstance().showSpotsList();
        } else {
            switch (type) {
            case CAPTIVE:
                if (avl == WeFiWiFiAvailabilities.CAPTIVE && ap.getIsCaptivePortal()) {
                    // OK
                } else {
                    LOG.e("ignoring,NotificationIntenExecuter.connectToAP: most available ap is", avl.toString(), "should be - CAPTIVE",
                          "isCaptivePortal=", Boolean.toString(ap.getIsCaptivePortal()));
                    doConnect = false;
                }
                break;
            case ACCEPT_TERMS_OPN:
                if (avl == WeFiWiFiAvailabilities.OPN_ACCEPT_TERMS && ap.getIsAcceptTermsOpn()) {
                    // OK
                } else {
                    LOG.e("ignoring,NotificationIntenExecuter.connectToAP: most available ap is", avl.toString(), "should be - OPN_ACCEPT_TERMS",
                          "isAcceptTermsOpn=", Boolean.toString(ap.getIsAcceptTermsOpn()));
                    doConnect = false;
                }
                break;
            // Any other type code skips the check and leaves doConnect true.
            default:
                break;
            }
            boolean isEncriptedNoProfile = !ap.isUnencrypted() && !ap.getHasProfile();
            if (doConnect && !isEncriptedNoProfile) {// we have a profile or the network is unencrypted
                SingleWeFiApp.toast("Connecting to " + ap.getSSID(), true);
                SingleWeFiApp.getInstance().cmds().connect(ap, null, true);
                // The SSID is recorded right after the connect call returns, before it is known
                // whether the connection succeeds.
                NotifMan.setLastConnectedAP(ap.getSSID());

            } else {
                GuiSingleWefiApp.getInstance().showSpotsList();
            }

        }

    }

    @Override
    public WeFiActivityType getActivityType() {
        return null;
    }

    @Override
    public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {
    }
}
