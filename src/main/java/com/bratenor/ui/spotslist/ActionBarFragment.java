/*
 * Fragment holding two toggles for the hosting SpotsActivity: one switches WiFi on or off, the
 * other flips the connection mode between AUTO_ON_SCRN_ON and the alternative. Clicks read the
 * host's current state and issue commands, but never set the toggles' checked state directly;
 * updateState does that, and the host calls it whenever new state arrives.
 */
package com.bratenor.ui.spotslist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.spotlist.R;

public class ActionBarFragment extends Fragment {

    protected final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

    private ToggleButton m_wifiToggle;
    private ToggleButton m_autoToggle;
    /**
     * Set in onAttach; any other host type fails there with a ClassCastException naming the
     * activity.
     */
    private SpotsActivity m_hostSpotsActivity;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle lastInstanceState) {
        View v = inflater.inflate(R.layout.action_bar_layout, container, true);

        m_wifiToggle = (ToggleButton) v.findViewById(R.id.WiFiOnToggleButton);
        m_wifiToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The host state can be null before the first state callback; the click is then
                // only logged.
                if (m_hostSpotsActivity.getState() == null) {
                    LOG.e("ActionBarFragment.onCreateView - WeFiActivity.getState() is null");
                }
                else {
                    boolean wifiIsOn = m_hostSpotsActivity.getState().isWiFiOn();
                    if (wifiIsOn)
                        m_hostSpotsActivity.turnWiFiOff();
                    else
                        m_hostSpotsActivity.turnWiFiOn();

                    // Disabled until updateState sees a WiFi state that is neither ENABLING nor
                    // DISABLING, so repeated taps during a transition send no extra commands.
                    m_wifiToggle.setEnabled(false);
                }
            }
        });

        m_autoToggle = (ToggleButton) v.findViewById(R.id.AutoModeToggleButton);
        m_autoToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_hostSpotsActivity.getState() == null) {
                    LOG.e("ActionBarFragment.onCreateView - WeFiActivity.getState() is null");
                    return;
                }
                boolean inAutoMode = m_hostSpotsActivity.getState().getConnectionMode()
                                        == WeFiConnectionModeType.AUTO_ON_SCRN_ON;
                // Only the command is sent; the toggle's checked state is overwritten on the next
                // updateState, even though ToggleButton flips itself on click.
                GuiSingleWefiApp.getInstance().cmds().setAutoMode(!inAutoMode);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Seeds both toggles if state already exists; otherwise they wait for the host's init or
        // wifiStateChanged.
        if (m_hostSpotsActivity.getState() != null) {
            updateState(m_hostSpotsActivity.getState());
        }
    }

    public void updateState(WeFiExtendedState wefiState) {
        WeFiWiFiState connectionState = wefiState.getWiFiState();
        // During ENABLING or DISABLING the WiFi toggle keeps both its checked and its disabled
        // state.
        if (connectionState != WeFiWiFiState.DISABLING && connectionState != WeFiWiFiState.ENABLING) {
            boolean wifiOn = wefiState.isWiFiOn();
            m_wifiToggle.setChecked(wifiOn);
            m_wifiToggle.setEnabled(true);
        }

        boolean autoModeOn = wefiState.getConnectionMode() == WeFiConnectionModeType.AUTO_ON_SCRN_ON;
        m_autoToggle.setChecked(autoModeOn);
    }
}
