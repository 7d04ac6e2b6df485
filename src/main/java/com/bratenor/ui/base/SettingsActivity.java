/*
 * Builds the settings screen from R.xml.preferences and ties each preference to the setting
 * changer fetched in onCreate. Each set...Pref method finds a preference by key and removes it
 * when a GuiPrefs flag or the carrier automatic Wi-Fi flag hides it. Otherwise it seeds the
 * preference from the changer and installs a listener. Most listeners write the change to the
 * changer, show the waiting dialog and return false so the widget is left as is. onSettingsChange
 * later dismisses the dialog, and refreshSettingActivity re-reads every value into the m_ fields
 * that the setup methods stored.
 */
package com.bratenor.ui.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.Toast;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.TurnWiFiOnPref;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.ui.base.dialog.LoaderDialog;

import java.util.List;

public class SettingsActivity extends WeFiBasePreferenceActivity {
	private ListPreference m_diagnosticDurationPref;
	private CheckBoxPreference m_diagnosticModePref;
	private Preference m_wifiDuringStandby;
	private ListPreference m_notificationPref;
	private CheckBoxPreference m_autoWifiEnabledPref;
	private CheckBoxPreference m_approveOpenNeworksPref;
	private CheckBoxPreference m_wefiOnStartup;
	private ListPreference m_wifiOnStartupPref;
	private CheckBoxPreference m_soundCheckbox;
	/**
	 * Application resources, used to read the localized "forever" text that is compared with the
	 * diagnostic duration entries.
	 */
	private Resources m_rsc;
	/**
	 * Source of truth for every value shown here; it must be assigned before any set...Pref method
	 * runs, since they all read it.
	 */
	private IWefiSettingChanger m_wefiSettingChanger;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_rsc = this.getApplicationContext().getResources();
        m_wefiSettingChanger = GuiSingleWefiApp.getInstance().cmds().getSettingChanger();
        // All setup runs in one try, so an exception in any setter skips the setters after it, and
        // those preferences keep their XML defaults and get no listener.
        try{
        	// The XML must be inflated first; every setter below finds its preference by key in
        	// it.
        	addPreferencesFromResource(R.xml.preferences); 
        	setOpenNetworkApprovalPref();
        	setAutomaicStartup();
        	setSound(); 
        	setNotificationPref();
            setDistanceUnitsPref();
        	setAutomaticWiFiPref();
            setSuspendPeriod();
        	setDiagnosticModePref();
            setUpWiFiOnStandbyPref();
            setWifiOnStartUpPref();
            setShowOpenNetworksNotifPref();
            setShowCaptivePortalsNotifPref();
            setShowProvisionedNetworksNotifPref();
            setShowFrequentlySeenNetworksNotifPref();
        }
        catch(Exception e){
        	ErrorReportsMngr.errorReport(e);
        }
    }
	
	@Override
	protected void onResume() {
		try{
			super.onResume();
			// Takes this activity off the stopped-activity list that onStop adds it to; onDestroy
			// removes it too, so a destroyed instance is never left on the list.
			WeFiActivity.removeWeFiStoppedActivity(this);
		}
		catch (Throwable stack)
        {
			ErrorReportsMngr.errorReport(stack);    	
        }
	}
	
	@Override
	protected void onStop() {
		WeFiActivity.addWeFiStoppedActivity(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		WeFiActivity.removeWeFiStoppedActivity(this);
		super.onDestroy();
	}

	/**
	 * No-op; among the event callbacks this screen acts only on onSettingsChange.
	 */
	@Override
	public void initFailed(WeFiEventsInitFailedReason failedReson, String failedDescription) {

	}
	
	private void setOpenNetworkApprovalPref(){
		m_approveOpenNeworksPref = (CheckBoxPreference) findPreference("ui_setting_approve_open_key");
		// When the flag is off, the checkbox is removed and m_approveOpenNeworksPref still points
		// to the detached preference, which refreshSettingActivity keeps updating.
		if(GuiPrefs.getInstance().getShowOpenNetworksPref()){
			boolean initialValue = m_wefiSettingChanger.getWfApproveOpenNetworksEnabled();
			m_approveOpenNeworksPref.setChecked(initialValue);
			m_approveOpenNeworksPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				// Value read from the changer when the user taps; setOpenNetworksEnable writes its
				// negation.
				boolean m_previousValue;
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					m_previousValue = m_wefiSettingChanger.getWfApproveOpenNetworksEnabled();
					// Turning the setting on needs confirmation; turning it off is written at
					// once.
					if(!m_previousValue){
						new AlertDialog.Builder(SettingsActivity.this)
						.setMessage(R.string.aprroveOpenNetworksDialogMessage)				        
				        .setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setOpenNetworksEnable();
							}
						}).setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// On Cancel the flag is flipped, so setOpenNetworksEnable writes
								// the current value back unchanged. For example, with the setting
								// off: m_previousValue false, becomes true, and false is written.
								m_previousValue = !m_previousValue;
								setOpenNetworksEnable();
							}
						})
				.show();
					}
					else{
						setOpenNetworksEnable();
					}
					// Returning false keeps the checkbox as is; it only changes when
					// refreshSettingActivity reads the new value back from the changer.
					return false;
				}
				
				private void setOpenNetworksEnable()
				{
					boolean value = !m_previousValue;
					m_wefiSettingChanger.setWfApproveOpenNetworksEnabled(value);
					LoaderDialog.showWaitingDialog(SettingsActivity.this);					
				}	
				
			});
			
		}else{
			getPreferenceScreen().removePreference(m_approveOpenNeworksPref);
		}
	}
	
	private void setAutomaicStartup(){
		m_wefiOnStartup = (CheckBoxPreference) findPreference("ui_setting_wefi_on_startup_key");
		if(GuiPrefs.getInstance().getShowWefiOnStartup()){
			boolean initialValue = m_wefiSettingChanger.getWeFiOnStartup();
			m_wefiOnStartup.setChecked(initialValue);
			m_wefiOnStartup.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean currentValue = m_wefiSettingChanger.getWeFiOnStartup();
					// Toggles the stored value rather than using newValue, so the result depends
					// only on the changer's state when the user taps.
					m_wefiSettingChanger.setWeFiOnStartup(!currentValue);
					LoaderDialog.showWaitingDialog(SettingsActivity.this);					
					return false;
				}
			});
		}else{
			getPreferenceScreen().removePreference(m_wefiOnStartup);
		}
	}
	
	private void setSound(){
		m_soundCheckbox = (CheckBoxPreference) findPreference("ui_setting_sound_key");
		if(GuiPrefs.getInstance().getShowSoundCheckbox()){
			boolean initialValue = m_wefiSettingChanger.playSound();
			m_soundCheckbox.setChecked(initialValue);
			m_soundCheckbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Same toggle scheme as the startup checkbox: read, negate, write, show the
					// waiting dialog, and leave the checkbox to the refresh.
					boolean currentValue = m_wefiSettingChanger.playSound();
					m_wefiSettingChanger.setPlaySound(!currentValue);
					LoaderDialog.showWaitingDialog(SettingsActivity.this);					
					return false;
				}
			});
		}else{
			getPreferenceScreen().removePreference(m_soundCheckbox);
		}
	}
	
	private void setDistanceUnitsPref() {
	    final ListPreference distanceUnitsPref = 
	    (ListPreference) getPreferenceManager().findPreference("ui_setting_distance_units");
	    // Distance units live only in GuiPrefs, not in the changer, so this list is updated
	    // locally and shows no waiting dialog.
	    IGuiPrefs.DistanceUnits units = GuiPrefs.getInstance().getDistanceUnits();
	    // The list value is the enum's numeric value as text, which is what onPreferenceChange
	    // parses back.
	    distanceUnitsPref.setValue(String.valueOf(units.getValue()));
	    distanceUnitsPref.setSummary(units == IGuiPrefs.DistanceUnits.US ? R.string.settingDistaceUnitsUS
	        : R.string.settingDistaceUnitsMetric);
	    distanceUnitsPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	      public boolean onPreferenceChange(Preference preference,
	          Object newValue) {
	        try {
	          int unitsVal = Integer.parseInt(newValue.toString());
	          IGuiPrefs.DistanceUnits units = IGuiPrefs.DistanceUnits.getDistanceUnits(unitsVal);
	          GuiPrefs.getInstance().setDistanceUnits(units);
	          distanceUnitsPref.setSummary(units == IGuiPrefs.DistanceUnits.US ? R.string.settingDistaceUnitsUS
		          : R.string.settingDistaceUnitsMetric);
	          // Returns true on both paths, so the list keeps the chosen entry even when the text
	          // does not parse and GuiPrefs is left unchanged.
	          return true;
	        } catch (NumberFormatException e) {
	          ErrorReportsMngr.errorReport(e);
	        }
	        return true;
	      };
	    });
	  }
	
	private void setAutomaticWiFiPref(){
		m_autoWifiEnabledPref = (CheckBoxPreference) getPreferenceManager().findPreference("ui_setting_automatic_wifi_on_key");
		// Shown only when the carrier allows automatic Wi-Fi and GuiPrefs wants it shown; either
		// flag false removes it.
		if(m_wefiSettingChanger.getWfCarrierAutomaticWiFiOnEnabled() && GuiPrefs.getInstance().getShowAutomaticWiFi()){
			// Not persistent, so the checkbox state is not written to shared preferences; its
			// value always comes from the changer.
			m_autoWifiEnabledPref.setPersistent(false);
			boolean initialValue = m_wefiSettingChanger.getWfAutomaticWiFiOnEnabled();
			m_autoWifiEnabledPref.setChecked(initialValue);
			m_autoWifiEnabledPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object ob) {
					boolean value = m_wefiSettingChanger.getWfAutomaticWiFiOnEnabled();
					value = !value;
					m_wefiSettingChanger.setWfAutomaticWiFiOnEnabled(value);
					LoaderDialog.showWaitingDialog(SettingsActivity.this);
					return false;
				}
			});
		}
		else{
			getPreferenceScreen().removePreference(m_autoWifiEnabledPref);
		}
	}
	
	private void setDiagnosticModePref(){
		m_diagnosticModePref =  (CheckBoxPreference) getPreferenceManager().findPreference("ui_setting_diagnostic_mode_key");
		m_diagnosticDurationPref = (ListPreference) getPreferenceManager().findPreference("ui_setting_diagnostic_duration_key");
		if(GuiPrefs.getInstance().getShowDiagnosticSettings()){
			m_diagnosticModePref.setChecked(m_wefiSettingChanger.getDiagnosticMode());
			m_diagnosticDurationPref.setValue(m_wefiSettingChanger.getDiagnosticDurationInMinutes());
			String foreverText = m_rsc.getString(R.string.settingDiagnosticDurationForever);
			// If the last entry is the "forever" text and GuiPrefs hides it, a copy without that
			// entry is set. For example, entries [15, 60, Forever] with listSize 3 become [15,
			// 60]. An empty entries array would make listItems[listSize - 1] throw.
			CharSequence[] listItems = m_diagnosticDurationPref.getEntries();
			int listSize = listItems.length;
			if(foreverText.equals(listItems[listSize - 1]) && 
				!GuiPrefs.getInstance().getShowDiagnosticForeverDuration()){
				CharSequence[] newListItems = new CharSequence[listSize - 1];
				for (int i = 0; i < listSize - 1; i++) {
					newListItems[i] = listItems[i];
				}
				m_diagnosticDurationPref.setEntries(newListItems);
			}
			m_diagnosticModePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					// newValue is the checkbox's proposed state, parsed through its text form.
					boolean diagnosticMode = Boolean.valueOf(newValue.toString());
					if(diagnosticMode){
						// The dialog is built only while the activity is not finishing; otherwise
						// turning diagnostics on is dropped.
						if(!SettingsActivity.this.isFinishing()){
							new AlertDialog.Builder(SettingsActivity.this)
							.setMessage(R.string.diagnostic_mode_change_message)
						     .setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
						               // Diagnostics are turned on only from the dialog's OK
						               // button; setCancelable(false) below means back cannot
						               // dismiss it without choosing.
						               m_wefiSettingChanger.setDiagnosticMode(true);
						               dialog.dismiss();
						               LoaderDialog.showWaitingDialog(SettingsActivity.this);
						           }
						       }).setCancelable(false)
						      .show();
						}
					}
					else{
						m_wefiSettingChanger.setDiagnosticMode(false);
						LoaderDialog.showWaitingDialog(SettingsActivity.this);
					}
					return false;
				}
			});
			m_diagnosticDurationPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					// Writes the duration without the waiting dialog; the list returns false and
					// is updated only by refreshSettingActivity.
					m_wefiSettingChanger.setDiagnosticDurationInMinutes(String.valueOf(newValue));
					return false;
				}
			});
		}
		else{
			getPreferenceScreen().removePreference(m_diagnosticModePref);
			getPreferenceScreen().removePreference(m_diagnosticDurationPref);
		}
	}
	
	private void setSuspendPeriod(){
		ListPreference suspendPeriodPref = (ListPreference) getPreferenceManager().findPreference("ui_setting_suspend_period_key");
		// Uses only the carrier flag, unlike the automatic Wi-Fi checkbox, which also checks
		// GuiPrefs.
		if(m_wefiSettingChanger.getWfCarrierAutomaticWiFiOnEnabled()){
			int suspendAutoWifiMinutes = m_wefiSettingChanger.getWfSwitchWiFiSuspendMinutes();
			suspendPeriodPref.setValue(String.valueOf(suspendAutoWifiMinutes));
			suspendPeriodPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					// Entry values must be integer text; a non-numeric value throws
					// NumberFormatException from inside the listener.
					int suspendMinutes = Integer.parseInt(newValue.toString());
					m_wefiSettingChanger.setWfSwitchWiFiSuspendMinutes(suspendMinutes);
					LoaderDialog.showWaitingDialog(SettingsActivity.this);
					LOG.i("SettingActivity.setSuspendPeriod() - set suspend period of Automatic WiFi to ", String.valueOf(suspendMinutes), " minutes.");
			        // Returns true, so the list shows the new period at once, and the later
			        // refresh sets the same value again.
			        return true;
				};
			});
		}
		else{
			getPreferenceScreen().removePreference(suspendPeriodPref);
		}		
	}
	
	private void setUpWiFiOnStandbyPref(){
		m_wifiDuringStandby = findPreference("ui_setting_standby_key");
		if(GuiPrefs.getInstance().getShowWiFiSleepPolicySettings()){
			m_wifiDuringStandby.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// Tries three settings screens in order, from the most specific to the most
					// general, moving on only when the previous startActivity threw. It returns
					// true if the first or second opens; otherwise it returns the third attempt's
					// result.
					if(!openSettings(Settings.ACTION_WIFI_IP_SETTINGS, R.string.wifiOnStandby_IP_SETTINGS_ToastText)){
						if(!openSettings(Settings.ACTION_WIFI_SETTINGS, R.string.wifiOnStandby_WIFI_SETTINGS_ToastText)){
							return openSettings(Settings.ACTION_WIRELESS_SETTINGS, R.string.wifiOnStandby_WIRELESS_SETTINGS_ToastText); 
						}
					}
					return true;
				}
				
				/**
				 * Open the specified settings activity.
				 * @return if the intent was successfully called
				 */
				private boolean openSettings(String activityAction, int toastTextResId){
					boolean result = true;
					Intent openIntent;
					try {
				        openIntent = new Intent(activityAction);
				        startActivity(openIntent);
				        // The toast is shown only after startActivity returns, so a failed launch
				        // shows no text for that screen.
				        Toast t = Toast.makeText(SettingsActivity.this, toastTextResId, Toast.LENGTH_LONG);
				        t.show();				        
				    } 
					catch (Exception e) 
			        {
						ErrorReportsMngr.errorReport(e);
						// Any exception, such as no activity handling the action, is reported and
						// turns into false, which lets the caller try the next action.
						result = false;
			        }
					return result;
				}
			});
		}
		else{
			getPreferenceScreen().removePreference(m_wifiDuringStandby);
		}
	}
	
	private void setWifiOnStartUpPref(){
		m_wifiOnStartupPref = (ListPreference) getPreferenceManager().findPreference("ui_setting_wifi_on_startup_key");
		if(!GuiPrefs.getInstance().getShowWiFiOnStartupSettings()){
			getPreferenceScreen().removePreference(m_wifiOnStartupPref);
		}
		else{
			// The list value is set to the entry label, not an entry value, picked by the enum's
			// numeric value. For example, value() 1 picks getEntries()[1]. A value() outside the
			// entries throws.
			m_wifiOnStartupPref.setValue((String)m_wifiOnStartupPref.getEntries()[m_wefiSettingChanger.getTurnWiFiOnStartup().value()]);
			m_wifiOnStartupPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object ob) {
					TurnWiFiOnPref value = m_wefiSettingChanger.getTurnWiFiOnStartup();
					// Toggles between the two states: only ALWAYS_TURN_ON becomes NEVER_TURN_ON,
					// and any other current value becomes ALWAYS_TURN_ON.
					TurnWiFiOnPref newValue = TurnWiFiOnPref.ALWAYS_TURN_ON;
					if(value == TurnWiFiOnPref.ALWAYS_TURN_ON){
						newValue = TurnWiFiOnPref.NEVER_TURN_ON;
					}
					m_wefiSettingChanger.setWfTurnWiFiOnStartup(newValue);
					LoaderDialog.showWaitingDialog(SettingsActivity.this);
					return false;
				}
			});
		}
	}
	
	private void setNotificationPref(){
		m_notificationPref = (ListPreference) getPreferenceManager().findPreference("ui_setting_notif_key");
		if(GuiPrefs.getInstance().getShowNotificationPref()){
			// The changer stores the notification mode as the list's entry-value text, so it can
			// be set directly.
			m_notificationPref.setValue(m_wefiSettingChanger.getCurInetNotif());
			m_notificationPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {					
					m_wefiSettingChanger.setCurInetNotif(String.valueOf(newValue));
					LoaderDialog.showWaitingDialog(SettingsActivity.this);
					return false;
				}
			});
		}
		else{
			// removePreference only removes direct children, so removing from both the root screen
			// and the nested notifications screen covers either place where the list sits.
			getPreferenceScreen().removePreference(m_notificationPref);
			PreferenceScreen prefScreen = (PreferenceScreen) getPreferenceManager().findPreference("ui_setting_notifications_settings");
			prefScreen.removePreference(m_notificationPref);
		}
	}
	
	private void setShowNetworksNotifPrefs(){
		// Re-runs the four network notification setups. Each one re-reads the changer and installs
		// a fresh listener, so it also serves as their refresh.
		setShowOpenNetworksNotifPref();
		setShowCaptivePortalsNotifPref();
		setShowProvisionedNetworksNotifPref();
		setShowFrequentlySeenNetworksNotifPref();		
	}
	
	/**
	 * @param configValue 0, 1, 10, 11
	 * @return true if value = 1 or 11, false otherwise.
	 */
	private boolean getSettingEnabled(int configValue){
		// Only the last decimal digit counts. For example, 11 % 10 = 1 gives true, 10 % 10 = 0
		// gives false, and 1 gives true.
		return configValue % 10 == 1;
	}
	
	/**
	 * @return 10 if the setting is disabled, 11 if the setting is enabled.
	 */
	private int getUserSettingValue(boolean enabled){
		// Values written by the user are always 10 or 11, which getSettingEnabled reads back as
		// false and true.
		return enabled ? 11 : 10;
	}
		
	private void setShowOpenNetworksNotifPref(){
		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceManager().findPreference("ui_setting_open_networks_notification_key");
		// When the notification mode is "2", this checkbox is shown unchecked and disabled, but
		// the stored value is left unchanged.
		boolean notificationsEnabled = !m_wefiSettingChanger.getCurInetNotif().equals("2");
		boolean showOpenNotif = getSettingEnabled(m_wefiSettingChanger.getWfShowOpenNetworkNotif());
		pref.setChecked(showOpenNotif && notificationsEnabled);		
		pref.setEnabled(notificationsEnabled);
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue){
				// newValue is the checkbox's Boolean proposed state; this listener returns true,
				// so the checkbox updates locally as well as through the refresh.
				boolean toShow = (Boolean) newValue;
				m_wefiSettingChanger.setWfShowOpenNetworkNotif(getUserSettingValue(toShow));
				LoaderDialog.showWaitingDialog(SettingsActivity.this);
				return true;
			}
		});
	}

	private void setShowCaptivePortalsNotifPref(){
		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceManager().findPreference("ui_setting_captive_portals_notification_key");
		boolean notificationsEnabled = !m_wefiSettingChanger.getCurInetNotif().equals("2");
		// Same rules as the open networks checkbox, using the captive network setting encoded as
		// 10 or 11.
		boolean showCaptiveNotif = getSettingEnabled(m_wefiSettingChanger.getWfShowCaptiveNetworkNotif());
		pref.setChecked(showCaptiveNotif && notificationsEnabled);		
		pref.setEnabled(notificationsEnabled);
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue){
				boolean toShow = (Boolean) newValue;
				m_wefiSettingChanger.setWfShowCaptiveNetworkNotif(getUserSettingValue(toShow));
				LoaderDialog.showWaitingDialog(SettingsActivity.this);
				return true;
			}
		});
	}
	
	private void setShowProvisionedNetworksNotifPref(){
		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceManager().findPreference("ui_setting_provisioned_networks_notification_key");
		boolean notificationsEnabled = !m_wefiSettingChanger.getCurInetNotif().equals("2");		
		// Same rules again, for the provisioned network setting encoded as 10 or 11.
		boolean showOpnNotif = getSettingEnabled(m_wefiSettingChanger.getWfShowOpnNetworkNotif());
		pref.setChecked(showOpnNotif && notificationsEnabled);		
		pref.setEnabled(notificationsEnabled);
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue){
				boolean toShow = (Boolean) newValue;
				m_wefiSettingChanger.setWfShowOpnNetworkNotif(getUserSettingValue(toShow));				
				LoaderDialog.showWaitingDialog(SettingsActivity.this);
				return true;
			}
		});
	}
	
	private void setShowFrequentlySeenNetworksNotifPref(){
		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceManager().findPreference("ui_setting_suggested_spots_key");
		boolean notificationsEnabled = !m_wefiSettingChanger.getCurInetNotif().equals("2");		
		// Unlike the other three, this setting is a plain boolean in the changer and needs no
		// 10/11 encoding.
		boolean showSPOCNotif = m_wefiSettingChanger.getWfSPOCSettingEnabled();
		pref.setChecked(showSPOCNotif && notificationsEnabled);		
		pref.setEnabled(notificationsEnabled);
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue){
				boolean toShow = (Boolean) newValue;
				m_wefiSettingChanger.setWfSPOCSettingEnabled(toShow);
				LoaderDialog.showWaitingDialog(SettingsActivity.this);
				return true;
			}
		});
	}
	
	/**
	 * The connection, Wi-Fi, server and scan callbacks below are no-ops for this screen.
	 */
	@Override
	public void connectionModeChanged(WeFiExtendedState wefiState) {
	
	}
	
	@Override
	public void wifiStateChanged(WeFiExtendedState wefiState) {
	
	}
	
	@Override
	public void serverStateChanged(WeFiExtendedState wefiState) {

	}
	
	@Override
	public void scanUpdated(WeFiExtendedState wefiState) {
	
	}
	
	@Override
	public void onSettingsChange(WeFiExtendedState state, SettingsProperties property, WeFiSettingsData data)
	{
		LOG.d("SettingsActivity - onSettingsChange, property: ", property);
		// Closes the waiting dialog opened by whichever listener changed a setting, then shows the
		// changer's current values.
		LoaderDialog.dismissWaitingDialog();
		refreshSettingActivity();
	}
	
	private void refreshSettingActivity(){
		try {
			// Each line updates its field even if that preference was removed from the screen,
			// since setup stores every field before deciding to remove it.
			m_approveOpenNeworksPref.setChecked(m_wefiSettingChanger.getWfApproveOpenNetworksEnabled());
			m_diagnosticModePref.setChecked(m_wefiSettingChanger.getDiagnosticMode());
			m_diagnosticDurationPref.setValue(m_wefiSettingChanger.getDiagnosticDurationInMinutes());
			m_notificationPref.setValue(m_wefiSettingChanger.getCurInetNotif());
			m_autoWifiEnabledPref.setChecked(m_wefiSettingChanger.getWfAutomaticWiFiOnEnabled());
			m_wefiOnStartup.setChecked(m_wefiSettingChanger.getWeFiOnStartup());
			m_soundCheckbox.setChecked(m_wefiSettingChanger.playSound());
			// Uses the same entry-label lookup as setWifiOnStartUpPref.
			m_wifiOnStartupPref.setValue((String)m_wifiOnStartupPref.getEntries()[m_wefiSettingChanger.getTurnWiFiOnStartup().value()]);
			setShowNetworksNotifPrefs();
		} 
		catch (Throwable stack) {
			ErrorReportsMngr.errorReport(stack);
		}
		setShowNetworksNotifPrefs();
	}	
	
	@Override
	public WeFiActivityType getActivityType() {
		// Identifies this screen as the settings activity to the base class.
		return WeFiActivityType.SETTINGS_ACTIVITY;
	}

	/**
	 * The remaining list and update callbacks are no-ops for this screen.
	 */
	@Override
	public void onUGMUpdateFinished(WeFiExtendedState wefiState) {
		
	}

	@Override
	public void onRealmListUpdate(List<WeFiOpnRealmInfo> wefiOpnRealmList) {
		
	}

	@Override
	public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {
		
	}
	
}
