/*
 * Shows what the device is connected to: a status line, the network name, an extra Wi-Fi hint, and
 * how the access point is tagged. On each updateFragment, getNetwork picks one network kind in
 * fixed priority, and each setter then fills its views for that kind. For a Wi-Fi network with
 * internet, the tag line depends on the access point's UGM status and affinity.
 * setWiFiTaggingViews stores a statistics event type in the tag button's view tag. Clicking the
 * button launches UgmDialogActivity for a result. An OK result opens a waiting dialog, which
 * onUGMUpdateFinished closes before it redraws the tag or shows an error toast.
 */
package com.bratenor.ui.main.homescreen;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBaseStatisticEvent;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiCellServiceState;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiServerState;
import com.bratenor.sdk.common.WeFiStatisticsEventType;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.sdk.common.WeFiWimaxInfo;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.dialog.UgmDialogActivity;
import com.bratenor.ui.main.R;

public class HomeScreenConnectionDetailsFragment extends HomeScreenFragment {

    /**
     * The single network the screen describes; getNetwork checks the kinds in the order WIFI,
     * WIMAX, CELL and falls back to NONE.
     */
    private enum Network {
        NONE, WIFI, WIMAX, CELL;
    }

    /**
     * Request code that ties a result in onActivityResult to the tagging dialog started by the tag
     * button.
     */
    private static final int UGM_DIALOG_ACTIVITY = 1;

    private Button m_tagButton;

    private View m_connectionDetailsLayout;

    private View m_networkLayout;

    private TextView m_statusTextView;
    private TextView m_networkNameTextView;
    private TextView m_moreInfoTextView;
    private TextView m_taggedAsTextView;

    private ImageView m_tagImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            m_fragmentView = inflater.inflate(
                    R.layout.home_screen_connection_details,
                    container,
                    false);
            findComponents();
        }catch (Throwable e) {
            ErrorReportsMngr.errorReport(e);
        }
        return m_fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTagButton();
    }

    @Override
    void initFragment(WeFiExtendedState state) {
        // Only makes the layout visible; the content is filled in by updateFragment.
        m_connectionDetailsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateFragment(WeFiExtendedState state) {
        // The network layout and status text are made visible on every update because
        // setNetworkNameTextView can hide the layout for NONE.
        setVisible(View.VISIBLE, m_networkLayout, m_statusTextView);
        Network network=getNetwork(state);
        setStatusTextView(network, state);
        setNetworkNameTextView(network, state);
        setMoreInfoTextView(network, state);
        setTaggingViews(network, state);
    }

    /**
     * Closes the dialog opened in onActivityResult. On success, the tag views are redrawn from the
     * AP and server state carried by the given state, not the activity's.
     */
    void onUGMUpdateFinished(WeFiExtendedState state){
        dismissWaitingDialog();
        if(state.isUgmSuccess())
            setWiFiTaggingViewsAccordingToUgmStatus(state.getActiveAP(), state.getServerState());
        else
            Toast.makeText(getActivity(), R.string.ugmErrorToast, Toast.LENGTH_LONG).show();
    }

    private void findComponents() {
        m_connectionDetailsLayout=findViewCheckNoNull(R.id.homeScreenConnectionDetailsLayout);
        m_networkLayout=findViewCheckNoNull(R.id.networkLayout);
        m_statusTextView=(TextView) findViewCheckNoNull(R.id.statusTextView);
        m_networkNameTextView=(TextView) findViewCheckNoNull(R.id.networkNameTextView);
        m_moreInfoTextView=(TextView) findViewCheckNoNull(R.id.moreInfoTextView);
        m_taggedAsTextView=(TextView) findViewCheckNoNull(R.id.taggedAsTextView);
        m_tagImage=(ImageView) findViewCheckNoNull(R.id.tagImage);
        m_tagButton=(Button) findViewCheckNoNull(R.id.tagButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result waits for the tagging update. Any result for this request code,
        // including a cancel, makes the button clickable again.
        if (resultCode == Activity.RESULT_OK && requestCode == UGM_DIALOG_ACTIVITY)
            showWaitingDialog();

        if(requestCode==UGM_DIALOG_ACTIVITY)
            m_tagButton.setClickable(true);
    }

    private void initTagButton() {
        m_tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays unclickable until the dialog returns or the click is aborted,
                // so repeat taps cannot start a second dialog.
                m_tagButton.setClickable(false);
                GuiSingleWefiApp.getInstance().requestLocation();
                // The event type comes from the view tag set in setWiFiTaggingViews. A retag event
                // opens the retag dialog; any other value, including a tag that was never set,
                // opens the tag dialog.
                WeFiStatisticsEventType eventType=(WeFiStatisticsEventType) m_tagButton.getTag();
                GuiSingleWefiApp.getInstance().cmds().sendStatisticsEvent(new WeFiBaseStatisticEvent(eventType));
                // Without a current state and active AP there is nothing to tag, so the button is
                // re-enabled and no dialog is started.
                if(m_homeScreenActivity.getState()==null || m_homeScreenActivity.getState().getActiveAP()==null){
                    LOG.e("HomeScreenConnectionDetailsFragment.initTagButton - onClick - state is null or active AP is null");
                    m_tagButton.setClickable(true);
                    return;
                }
                // start Tag/Retag activity
                Intent ugmDialogIntent = new Intent(m_homeScreenActivity, UgmDialogActivity.class);
                ugmDialogIntent.putExtra("wefiextendedstate", m_homeScreenActivity.getState());
                ugmDialogIntent.putExtra("ugmtype", (eventType==WeFiStatisticsEventType.RETAG_AP_FROM_HOME_SCREEN) ?
                        UgmDialogActivity.UgmDialogType.UGM_DIALOG_RETAG.getValue() : UgmDialogActivity.UgmDialogType.UGM_DIALOG_TAG.getValue());
                startActivityForResult(ugmDialogIntent, UGM_DIALOG_ACTIVITY);
            }
        });
    }

    private void setStatusTextView(Network network, WeFiExtendedState state) {
        // The label defaults to "connected to", and the first matching case wins: no network,
        // Wi-Fi checking internet, Wi-Fi still connecting, then automatic mode. For example, Wi-Fi
        // that is checking internet in an automatic mode shows the checking text. The
        // automatic-mode label applies to WiMAX and cell as well.
        String connectionStatus=getString(R.string.connectedTo);
        if(network.equals(Network.NONE))
            connectionStatus=getString(R.string.notConnected);
        else if(network.equals(Network.WIFI) && isCheckingInternetWifi(state))
            connectionStatus=getString(R.string.checkingInternetOnWifi);
        else if(network.equals(Network.WIFI) && isConnectingWifi(state.getActiveAP(), state))
            connectionStatus=getString(R.string.connectingTo);
        else if(isAutomaticallyConnected(state))
            connectionStatus=getString(R.string.automaticallyConnected);
        m_statusTextView.setText(connectionStatus);
        LOG.d("HomeScreenConnectionDetailsFragment.setStatusTextView: connection status - ", connectionStatus);
    }

    private void setNetworkNameTextView(Network network, WeFiExtendedState state) {
        m_networkLayout.setVisibility(View.VISIBLE);
        m_networkNameTextView.setVisibility(View.VISIBLE);
        switch (network) {
            case WIFI:
                // An SSID made only of whitespace, such as " ", is replaced by the unknown-SSID
                // label.
                String ssid=state.getActiveAP().getSSID();
                if(TextUtils.isEmpty(ssid.trim()))
                    ssid=getString(R.string.unknownSsid);
                m_networkNameTextView.setText(ssid);
                break;
            case WIMAX:
                // WiMAX keeps the network layout but hides the name.
                m_networkNameTextView.setVisibility(View.GONE);
                break;
            case CELL:
                m_networkNameTextView.setText(state.getActiveCell().getCurrentNetworkOperatorName());
                break;
            case NONE:
                // With no network, the whole name layout is hidden.
                m_networkLayout.setVisibility(View.GONE);
                break;
        }
        LOG.d("HomeScreenConnectionDetailsFragment.setNetworkNameTextView: network name - ", m_networkNameTextView.getText(), ", visible - ", m_networkNameTextView.getVisibility());
    }

    private void setMoreInfoTextView(Network network, WeFiExtendedState state) {
        // The hint is shown only for Wi-Fi, and only the first matching problem is used: wrong
        // credentials, then web login needed, then no internet. Otherwise it is hidden.
        if(network.equals(Network.WIFI)){
            m_moreInfoTextView.setVisibility(View.VISIBLE);
            if(isWrongCredentials(state))
                m_moreInfoTextView.setText(getString(R.string.wrongUsernamePassword));
            else if(isNoCredentials(state.getActiveAP(), state))
                m_moreInfoTextView.setText(getString(R.string.webLoginRequired));
            else if(isNoInternet(state))
                m_moreInfoTextView.setText(getString(R.string.noInternet));
            else
                m_moreInfoTextView.setVisibility(View.GONE);
        }else
            m_moreInfoTextView.setVisibility(View.GONE);
        LOG.d("HomeScreenConnectionDetailsFragment.setMoreInfoTextView: more info - ", m_moreInfoTextView.getText(), ", visible - ", m_moreInfoTextView.getVisibility());
    }

    private void setTaggingViews(Network network, WeFiExtendedState state){
        // The icon and button are hidden on every update, so they show only when setTagValues or
        // the UGMS_ALLOWED case turns them on again for the current network.
        setVisible(View.GONE, m_tagImage, m_tagButton);
        m_taggedAsTextView.setVisibility(View.VISIBLE);
        switch (network){
            case WIFI:
                // A Wi-Fi tag is shown only once the Wi-Fi state is INTERNET; before that, the tag
                // line is hidden.
                if(state.getWiFiState().equals(WeFiWiFiState.INTERNET))
                    setWiFiTaggingViewsAccordingToUgmStatus(state.getActiveAP(),state.getServerState());
                else
                    m_taggedAsTextView.setVisibility(View.GONE);
                break;
            case WIMAX:
                // WiMAX is labelled with the 4G string through the same cellular format.
                m_taggedAsTextView.setText(String.format(getString(R.string.cellularNetworkType), getString(R.string.network4G)));
                break;
            case CELL:
                // For cell, the generation text of the active cell's type fills the format.
                m_taggedAsTextView.setText(String.format(getString(R.string.cellularNetworkType), state.getActiveCell().getCellType().getCellGType()));
                break;
            default:
                // NONE reaches this branch, which only logs.
                LOG.w("HomeScreenConnectionDetailsFragment.setTaggingViews: no state found, default called");
                break;
        }
    }

    private void setWiFiTaggingViewsAccordingToUgmStatus(WeFiAPInfo ap, WeFiServerState serverState) {
        // A null AP changes nothing, leaving the views as setTaggingViews reset them.
        if(ap!=null) {
            LOG.d("HomeScreenConnectionDetailsFragment.setWiFiTaggingViews - ugm status = ", ap.getUgmStatus());
            switch (ap.getUgmStatus()) {
                case UGMS_UNKNOWN_YET:
                    // While the status is unknown, "retrieving info" is shown with no icon, unless
                    // the server's last packet failed. In that case the tag is taken from the AP's
                    // affinity instead.
                    if(!serverState.equals(WeFiServerState.LAST_PACKET_FAILED))
                        setTagValues(getResources().getString(R.string.tagStringRetrievingInfo), 0);
                    else
                        setWiFiTaggingViews(ap);
                    break;
                case UGMS_NOT_ALLOWED:
                    setTagValues(getResources().getString(R.string.tagStringValidatedPublic), R.drawable.public_small);
                    break;
                case UGMS_ALLOWED:
                    // The button appears only in this allowed status, and only when the activity's
                    // current active AP has a non-zero id. That id is read from the activity's
                    // state, not from the ap parameter.
                    setWiFiTaggingViews(ap);
                    // show button only if the active AP id is not 0
                    boolean activeApNotNull = (m_homeScreenActivity.getState()!=null && m_homeScreenActivity.getState().getActiveAP()!=null);
                    if(activeApNotNull && m_homeScreenActivity.getState().getActiveAP().getWeFiApId() != 0)
                        m_tagButton.setVisibility(View.VISIBLE);
                    LOG.d("HomeScreenConnectionDetailsFragment.setWiFiTaggingViews - cnr = ", activeApNotNull ? m_homeScreenActivity.getState().getActiveAP().getWeFiApId() : "null");
                    break;
            }
        }
    }

    private void setWiFiTaggingViews(WeFiAPInfo activeAP) {
        // The button defaults to retag. Only an AP with no affinity and no category counts as
        // untagged and switches the button to tag. An affinity not listed here leaves the tag text
        // as it was but still sets the button.
        String buttonString = getResources().getString(R.string.tagButtonRetag);
        // tag button event type
        WeFiStatisticsEventType tagButtonEvent = WeFiStatisticsEventType.RETAG_AP_FROM_HOME_SCREEN;
        switch(activeAP.getAffinity()){
            case APA_HOME_OR_FRIEND:
                setTagValues(getResources().getString(R.string.tagStringResidential), R.drawable.home_small);
                break;
            case APA_WORKPLACE:
                setTagValues(getResources().getString(R.string.tagStringOffice), R.drawable.office_small);
                break;
            case APA_NONE:
                if(activeAP.getCategory().equals(WeANDSFApCategories.NONE)) {
                    setTagValues(getResources().getString(R.string.tagStringNotTagged), 0);
                    buttonString = getResources().getString(R.string.tagButtonTag);
                    tagButtonEvent=WeFiStatisticsEventType.TAG_AP_FROM_HOME_SCREEN;
                }else
                    setTagValues(getResources().getString(R.string.tagStringPublic), R.drawable.public_small);
                break;
        }
        m_tagButton.setText(buttonString);
        // set the button tag
        m_tagButton.setTag(tagButtonEvent);
        LOG.d("HomeScreenConnectionDetailsFragment.setWiFiTaggingViews - button = ", buttonString);
    }

    private void setTagValues(String tagString, int tagIconId) {
        m_taggedAsTextView.setText(tagString);
        // An icon id of 0 passes 0 to setImageResource and leaves the image hidden. The image is
        // only ever made visible here; hiding it relies on the reset in setTaggingViews.
        m_tagImage.setImageResource(tagIconId);
        if(tagIconId != 0)
            m_tagImage.setVisibility(View.VISIBLE);
        LOG.d("HomeScreenConnectionDetailsFragment.setTagValues - tagged as: ",tagString);
    }

    private Network getNetwork(WeFiExtendedState state) {
        Network network;
        // An active AP means WIFI even before it is connected, which is why setStatusTextView can
        // still report "connecting".
        if(state.getActiveAP()!=null)
            network = Network.WIFI;
        else if(isCinnectedWiMax(state))
            network = Network.WIMAX;
        else if(isConnectedCell(state.getActiveCell()))
            network = Network.CELL;
        else
            network = Network.NONE;
        LOG.d("HomeScreenConnectionDetailsFragment.getNetwork: network - ", network);
        return network;
    }

    private boolean isCinnectedWiMax(WeFiExtendedState state) {
        boolean result=false;
        WeFiWimaxInfo wimaxInfo=state.getWiMaxInfo();
        if(wimaxInfo!=null){
            NetworkInfo wiMaxInfo=wimaxInfo.getWimaxNetworkInfo();
            // WiMAX counts only when its network info reports the CONNECTED state; missing info at
            // either level means not connected.
            if(wiMaxInfo!=null && wiMaxInfo.getState().equals(NetworkInfo.State.CONNECTED))
                result=true;
        }
        return result;
    }

    private boolean isConnectedCell(WeFiCellInfo cellInfo) {
        boolean result=false;
        if(cellInfo!=null){
            WeFiCellServiceState cellServiceState=cellInfo.getCellServiceState();
            // The radio counts as powered on only when a service state is known and it is not
            // POWER_OFF. Cell counts only when, in addition, the data state is CONNECTED.
            boolean isCellPoweredOn = cellServiceState != null && !cellServiceState.equals(WeFiCellServiceState.POWER_OFF);
            WeFiCellDataState cellDataState=cellInfo.getCellDataState();
            LOG.d("HomeScreenConnectionDetailsFragment.isConnectedCell: cellServiceState = ", cellServiceState, " , cellDataState = ", cellDataState);
            if(WeFiCellDataState.CONNECTED.equals(cellDataState) && isCellPoweredOn)
                result=true;
        }
        return result;
    }

    private boolean isCheckingInternetWifi(WeFiExtendedState state){
        // Either signal is enough: the internet check result is in progress, or the Wi-Fi state is
        // CHECKING_INTERNET.
        return WeFiInternetStatus.WF_CHECK_IN_PROGRESS.equals(state.getInetRes()) || state.getWiFiState().equals(WeFiWiFiState.CHECKING_INTERNET);
    }

    private boolean isConnectingWifi(WeFiAPInfo ap, WeFiExtendedState state){
        // The network is still connecting while the AP is not marked connected or the Wi-Fi state
        // is association or the DHCP phase.
        return !ap.getIsConnected() || state.getWiFiState().equals(WeFiWiFiState.ASSOCIATING) || state.getWiFiState().equals(WeFiWiFiState.DHCP_PHASE);
    }

    private boolean isAutomaticallyConnected(WeFiExtendedState wefiState){
        return wefiState.getConnectionMode().equals(WeFiConnectionModeType.AUTO_ON_SCRN_OFF)
                || wefiState.getConnectionMode().equals(WeFiConnectionModeType.AUTO_ON_SCRN_ON);
    }

    private boolean isWrongCredentials(WeFiExtendedState state){
        return WeFiInternetStatus.WF_WISPR_WRONG_CREDENTIALS.equals(state.getInetRes());
    }

    private boolean isNoCredentials(WeFiAPInfo ap, WeFiExtendedState state){
        // Requires a captive-portal AP together with one of three login-related internet results;
        // a captive result on a non-captive AP does not match.
        return ap.getIsCaptivePortal() && (WeFiInternetStatus.WF_WISPR_NO_CREDENTIALS.equals(state.getInetRes())
                || WeFiInternetStatus.WF_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN.equals(state.getInetRes())
                || WeFiInternetStatus.WF_CAPTIVE.equals(state.getInetRes()));
    }

    private boolean isNoInternet(WeFiExtendedState state){
        // No internet is reported from either the Wi-Fi state or the internet result, but never in
        // the two automatic connection modes.
        return (state.getWiFiState().equals(WeFiWiFiState.NO_INTERNET)
                || WeFiInternetStatus.WF_NO_INTERNET.equals(state.getInetRes()))
                && !state.getConnectionMode().equals(WeFiConnectionModeType.AUTO_ON_SCRN_ON)
                && !state.getConnectionMode().equals(WeFiConnectionModeType.AUTO_ON_SCRN_OFF);
    }

}
