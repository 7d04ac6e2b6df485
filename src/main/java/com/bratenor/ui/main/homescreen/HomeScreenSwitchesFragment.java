/*
 * Manages the home screen switches, mainly the optimize-battery toggle that mirrors the automatic
 * Wi-Fi-on setting held by the setting changer. A click writes the requested value, flips the
 * toggle back and shows a waiting dialog. The toggle takes the new value when onSettingsChange
 * receives the matching property, which also dismisses the dialog and refreshes the suspend timer.
 * updateFragment resyncs the toggle and timer on each state, and turns the description into a
 * location-settings link while the network location provider is off.
 */
package com.bratenor.ui.main.homescreen;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bratenor.base.WeFiTimeType;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiLocationProvider;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.main.R;

public class HomeScreenSwitchesFragment extends HomeScreenFragment
{
	
	// //////////////////////////
	// Creator
	// //////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Errors are reported and swallowed; the returned view is whatever m_fragmentView holds
        // afterwards.
        try {
    		m_fragmentView = inflater.inflate(R.layout.home_screen_switches, container, false);
    		findComponents();
        } catch (Throwable e) {
        	ErrorReportsMngr.errorReport(e);
        }
		return m_fragmentView;
	}

	// //////////////////////////
	// Member Functions
	// //////////////////////////	
	@Override
	void initFragment(WeFiExtendedState wefiState) {
		setSwitchesListener();
		m_switchesLayout.setVisibility(View.VISIBLE);
		initSwitches();
	}

	@Override
	protected void updateFragment(WeFiExtendedState wefiState) {
		// A failure in updateSwitches is reported and also skips the location link update for this
		// call.
		try {
			updateSwitches(wefiState);
			showLocationServiceEnableLink(wefiState);
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
	}

	// //////////////////////////////
	// Private Functions
	// //////////////////////////////	
	private void findComponents() {
		m_switchesLayout = findViewCheckNoNull(R.id.homeScreenSwitchesLayout);
		m_switchOptimizationBatteryLayouyt = findViewCheckNoNull(R.id.switchOptimizeBatteryLayout);
		m_autoFindSwitch = (ToggleButton)findViewCheckNoNull(R.id.autoFindSwitch);
		m_optimizeBatterySwitch = (ToggleButton)findViewCheckNoNull(R.id.optimizeBatterySwitch);
		m_optimizeBatteryTimerTextView = (TextView)findViewCheckNoNull(R.id.optimizeBatteryTimerText);
		m_optimizeBatteryDescriptionTextView = (TextView)findViewCheckNoNull(R.id.optimizeBatteryDescriptionTextView); 
		m_serviceLocationLinkIcon = findViewCheckNoNull(R.id.serviceLocationLinkIcon);
	}
	
	void onSettingsChange(SettingsProperties settingChangeProperty) {
		LOG.d("HomeScreenSwitchesFragment.onSettingsChange - setting property = ", settingChangeProperty);
		switch (settingChangeProperty) {
			// Only the automatic Wi-Fi-on property is handled; other properties are ignored. The
			// toast appears only when the confirmed setting is disabled.
			case CROSS_WfAutomaticWiFiOnEnabled:{
						// Need to remove and return listener to avoid listener loop
						m_optimizeBatterySwitch.setOnCheckedChangeListener(null);
						boolean automaticWiFiOnEnable = GuiSingleWefiApp.getInstance().cmds().getSettingChanger().getWfAutomaticWiFiOnEnabled();
						m_optimizeBatterySwitch.setChecked(automaticWiFiOnEnable);
						dismissWaitingDialog();
						if (!automaticWiFiOnEnable) {
							showOptimizeBatterySuspendedToast();
						}
						setOptimizeBatterySwitchListener();
						updateAutoWiFiTimer(automaticWiFiOnEnable);
						break;
					}
			default: break;
		}
	}
	
	private void initSwitches() {
		boolean wifiOnCarrierPreference = GuiSingleWefiApp.getInstance().cmds().getSettingChanger().getWfCarrierAutomaticWiFiOnEnabled();
		// The battery row must get its visibility before noVisibleSwitch scans the children,
		// otherwise the separator would follow the row's previous visibility.
		m_switchOptimizationBatteryLayouyt.setVisibility(wifiOnCarrierPreference ? View.VISIBLE : View.GONE);
		getActivity().findViewById(R.id.switchesUpperSeparator).setVisibility(noVisibleSwitch() ? View.GONE : View.VISIBLE);
		boolean automaticWiFiOnEnable = GuiSingleWefiApp.getInstance().cmds().getSettingChanger().getWfAutomaticWiFiOnEnabled();
		
		m_optimizeBatterySwitch.setChecked(automaticWiFiOnEnable);
	}

	private void setSwitchesListener() {
		m_autoFindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					}
				});
		setOptimizeBatterySwitchListener();
	}
	
	private void setOptimizeBatterySwitchListener() {
		m_optimizeBatterySwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The toggle has already flipped when the click arrives, so isChecked() is the
					// value the user asked for, and that value is sent to the setting changer.
					GuiSingleWefiApp.getInstance().cmds().getSettingChanger().setWfAutomaticWiFiOnEnabled(m_optimizeBatterySwitch.isChecked());
					
					// don't change GUI switch do this when receive "settings done" notification
					m_optimizeBatterySwitch.setChecked(!m_optimizeBatterySwitch.isChecked());
					showWaitingDialog();
				} catch (Throwable e) {
					ErrorReportsMngr.errorReport(e);
				}
			}
		});
	}
	
	private void updateSwitches(WeFiExtendedState wefiState) {
		// The timer is refreshed on every state update so the countdown text stays current; the
		// toggle is only touched when it disagrees with the setting.
		boolean autoWiFiEnabled = GuiSingleWefiApp.getInstance().cmds().getSettingChanger().getWfAutomaticWiFiOnEnabled();
		updateAutoWiFiTimer(autoWiFiEnabled);
		
		LOG.d("HomeScreenSwitchesFragment.updateSwitches - autoWiFiEnabled = ", autoWiFiEnabled);
		
		if (m_optimizeBatterySwitch.isChecked() != autoWiFiEnabled) {
			// No need to remove listener as check change listener is only on selected function
			m_optimizeBatterySwitch.setChecked(autoWiFiEnabled);
		}
	}
	
	private void updateAutoWiFiTimer(boolean autoWiFiEnabled) {
		int suspendInMinutes = GuiSingleWefiApp.getInstance().cmds().getSettingChanger().getWfSwitchWiFiSuspendMinutes();
		// The countdown applies only while the feature is off and the suspend length is positive;
		// otherwise the timer text is hidden.
		boolean showTimer = (!autoWiFiEnabled && suspendInMinutes > 0);
		if (showTimer) {
			// The due time is the last suspend time plus the suspend length in milliseconds; a due
			// time already past hides the timer.
			long dueTimeMillis = suspendInMinutes * 60 * 1000 + m_homeScreenActivity.getState().getLastSuspendTime();
			long timeLeftMillis = (dueTimeMillis - WeFiTimeType.localTimeInMillis());
			LOG.d("HomeScreenSwitchesFragment.updateAutoWiFiTimer - timeLeftMillis = ", timeLeftMillis);
			if (timeLeftMillis < 0) {
				showTimer = false;
			} else {
				// Update timer
				StringBuilder timerStr = new StringBuilder(getResources().getString(R.string.switchTimerPrefix));
				timerStr.append(" ");
				// Whole minutes left are rounded up by adding one. With 59.5 minutes left,
				// 3,570,000 ms gives 59 + 1 = 60 minutes, so 1 hour and 0 minutes and the text
				// ends in "1h". With 90.2 minutes left it gives 91, shown as "1h31m".
				long timerInMinutes = (timeLeftMillis / 1000 / 60) + 1;
				long timerHours = timerInMinutes / 60L;
				if (timerHours > 0) {
					timerStr.append(timerHours).append("h");
				}
				long timerMinutes = timerInMinutes - (60L * timerHours);
				if (timerMinutes > 0) {
					timerStr.append(timerMinutes).append("m");
				}
				m_optimizeBatteryTimerTextView.setText(timerStr.toString());
			}
		} 
		// INVISIBLE rather than GONE keeps the text's space in the layout when hidden.
		m_optimizeBatteryTimerTextView.setVisibility(showTimer ? View.VISIBLE : View.INVISIBLE);
	}	
	
	private void showOptimizeBatterySuspendedToast() {
		int suspendMinuts = GuiSingleWefiApp.getInstance().cmds().getSettingChanger().getWfSwitchWiFiSuspendMinutes();
		String suspendedToast;
		// A suspend length of 0 gets the fixed message. Otherwise the length becomes whole hours
		// by integer division, so 90 minutes gives 1 and 30 minutes gives 0, and that count both
		// picks the plural form and fills it in.
		if (suspendMinuts == 0) {
			suspendedToast = getResources().getString(R.string.switchOptimizeBatterySuspendedToastManually);
		} else {
			suspendedToast = getResources().getQuantityString(R.plurals.switchOptimizeBatterySuspendedToast, suspendMinuts / 60, suspendMinuts / 60);
		}
		Toast.makeText(getActivity(), suspendedToast, Toast.LENGTH_LONG).show();
	}

	private void showLocationServiceEnableLink(WeFiExtendedState wefiState) {
		boolean showLink = !wefiState.isLocationProviderEnabled(WeFiLocationProvider.NETWORK) ? true : false;
		// Compares with the previous call's value. Only a change from shown to hidden asks for a
		// new location, and since m_lastShowLink starts false, the first call never does.
		if (!showLink && m_lastShowLink) {
			// Network location provider was enabled again, request a new location
			GuiSingleWefiApp.getInstance().requestLocation();
		}
		m_lastShowLink = showLink;
		if (showLink) {
			// While shown, the description becomes HTML text that opens the system location
			// settings on click. The other branch restores the plain text and color and removes
			// the click handler.
			m_optimizeBatteryDescriptionTextView.setText(Html.fromHtml(getResources().getString(R.string.switchOptimizeBatteryRequiresLocation)));
			m_serviceLocationLinkIcon.setVisibility(View.VISIBLE);
			m_optimizeBatteryDescriptionTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			});
		} else {
			m_optimizeBatteryDescriptionTextView.setText(R.string.switchOptimizeBatteryLifeDescription);
			m_optimizeBatteryDescriptionTextView.setTextColor(getResources().getColor(R.color.wefiLightGray));
			m_serviceLocationLinkIcon.setVisibility(View.GONE);
			m_optimizeBatteryDescriptionTextView.setOnClickListener(null);
		}
	}
	
	
	private boolean noVisibleSwitch() {
		// Casts the layout to ViewGroup and checks direct children only. INVISIBLE and GONE both
		// count as not visible, and a layout with no children returns true.
		int switchesNum = ((ViewGroup)m_switchesLayout).getChildCount();
		boolean noVisibleSwitch = true;
		for (int i = 0; i < switchesNum; i++) {
			if (((ViewGroup)m_switchesLayout).getChildAt(i).getVisibility() == View.VISIBLE) {
				noVisibleSwitch = false;
				break;
			}
		}
		return noVisibleSwitch;
	}
	
	
	// //////////////////////////////
	// Private Members
	// //////////////////////////////
	private View m_switchesLayout;
	private View m_switchOptimizationBatteryLayouyt;
	private ToggleButton m_autoFindSwitch;
	private ToggleButton m_optimizeBatterySwitch;
	/**
	 * Whether the location link was shown on the previous updateFragment call.
	 */
	private boolean m_lastShowLink;
	private View m_serviceLocationLinkIcon;
	private TextView m_optimizeBatteryTimerTextView;
	private TextView m_optimizeBatteryDescriptionTextView;
}
