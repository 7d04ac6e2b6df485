/*
 * Runs the home screen: onCreate inflates the layout and collects five fragments from it into an
 * indexed array, sets up the map button and separators, and reopens the quit dialog if it was
 * showing when state was saved. When the base activity later delivers a state through init, each
 * fragment is initialized. After that, each state callback (Wi-Fi, scan, server, settings,
 * connection mode, UGM) goes through updateHomeScreen, which hands the state to every fragment.
 * The options menu is rebuilt on every prepare from the current state and preferences. Menu
 * selections lead to activities, app commands or fragment methods reached through fixed array
 * slots.
 */
package com.bratenor.ui.main.homescreen;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.WeFiActivity;
import com.bratenor.ui.base.util.CustomImages;
import com.bratenor.ui.main.MonitorModeActivity;
import com.bratenor.ui.main.R;
import com.bratenor.ui.main.WeFiTutorialActivity;
import com.bratenor.ui.main.util.SpotsOpenGesture;

import java.util.List;

public class HomeScreenActivity extends WeFiActivity {
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	
	/**
	 * Filled by setFragments in onCreate. Slots are addressed by the index constants below, and
	 * several methods cast a slot to a specific subclass, so each slot must hold that type. The
	 * loops call every slot, so a null slot throws inside the loop and is caught by the
	 * surrounding handler.
	 */
	private HomeScreenFragment[] m_fragments;
	private Dialog m_quitDialog = null;
	
	/**
	 * Must equal the number of index constants (0 to 4), since the array is sized by it.
	 */
	private static final short FRAGMENTS_NUM = 5;
	private static final short AVAILABLE_NETWORKS_FRAGMENT_INDEX = 0;
	private static final short CONNECTION_DETAILS_FRAGMENT_INDEX = 1;
	private static final short SWITCHES_FRAGMENT_INDEX = 2;
	private static final short CLEAR_NOTIFICATION_FRAGMENT_INDEX = 3;
	private static final short GAUGES_FRAGMENT_INDEX = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Any exception during setup is reported and the rest of onCreate is skipped, leaving the
		// screen partly configured.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.home_screen_layout);
			
			// Must run before anything that reads m_fragments; menu preparation and every state
			// callback index into it.
			setFragments();
			// May call finish() when the layout has no map button, but the steps below still run.
			setMapButton();
			// setVisible does no null check, unlike the switches separator below, so a missing
			// view here throws and skips the rest of onCreate.
			setVisible(View.GONE, 
					findViewById(R.id.clearNotificationUpperSeparator),
					findViewById(R.id.gaugesUpperSeparator));
			
			// Hidden until init, which makes it visible again once a state exists.
			if(findViewById(R.id.switchesUpperSeparator) != null) {
				findViewById(R.id.switchesUpperSeparator).setVisibility(View.GONE);
			}

			if (GuiPrefs.getInstance().getEnableSpotsList()) {
				SpotsOpenGesture spotsGesture = new SpotsOpenGesture(getApplicationContext());
				View logo = findViewById(R.id.logo);
				logo.setOnTouchListener(spotsGesture);
			}
			// Reads the flag written by onSaveInstanceState, so a recreated activity shows the
			// quit dialog again.
			if(savedInstanceState != null && savedInstanceState.getBoolean("quitDialogOpen")) {
				openQuitWefiDialog();
			}	
			
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves true only when a dialog was created and is still on screen.
		outState.putBoolean("quitDialogOpen", ((m_quitDialog != null) && m_quitDialog.isShowing()));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override 
	protected void onDestroy() {
		// A dialog still showing when its activity is destroyed would leak its window, so it is
		// dismissed before super.
		if (m_quitDialog != null && m_quitDialog.isShowing()) {
			m_quitDialog.dismiss();
		}
		super.onDestroy();
	}
	 
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
		super.onPrepareOptionsMenu(menu);
		
		// remove previous menu items before inflating again
		menu.clear();
		// Because this runs before each menu display, every removal and title change below is
		// recomputed from the current state each time.
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.wefi_main_menu, menu);
        
        // Keeps Find WiFi only when the networks fragment has a detector and a last known
        // location; the cast relies on slot 0.
        if(!((HomeScreenAvailableNetworksFragment) m_fragments[AVAILABLE_NETWORKS_FRAGMENT_INDEX]).existLocation()) {
    		menu.removeItem(R.id.wefiFindWiFiMenuItem);
        }
        
        if (!isRefreshMenuNeeded()) {
        	menu.removeItem(R.id.wefiRefreshMenuItem);

        } else {
        	
        	MenuItem refreshMenuItem = menu.findItem(R.id.wefiRefreshMenuItem);
        	
			// Refresh is enabled only while Wi-Fi is on. With no state yet it stays visible but
			// disabled.
			if (refreshMenuItem != null && getCurrentState() != null) {

				refreshMenuItem.setEnabled(getCurrentState().isWiFiOn());
	    	} else if (refreshMenuItem != null && getCurrentState() == null) {
	    		
		    	refreshMenuItem.setEnabled(false); 
	    	}
        }
        
        // The accounts item is dropped when there is no state or the realm list is empty.
        if (getCurrentState() == null || getCurrentState().getRealmListSize() == 0) {
        	menu.removeItem(R.id.wefiAccountsMenuItem);
        }
        
        // Diagnostic mode takes precedence over the feedback preference; when neither applies, the
        // title from the menu resource stays.
        MenuItem feedbackMenuItem = menu.findItem(R.id.wefiFeedbackMenuItem);
        if (GuiSingleWefiApp.getInstance().cmds().getSettingChanger().getDiagnosticMode()) {
        	feedbackMenuItem.setTitle(R.string.sendLogsMenuStr); // override to show "Send logs" in diagnostic mode
        } else if (GuiPrefs.getInstance().getEnableFeedbackMenu()) {
        	feedbackMenuItem.setTitle(R.string.feedbackMenuStr); // override to show "Feedback"
        }
        				
		if (!GuiPrefs.getInstance().getShowScoreboard()) {
        	menu.removeItem(R.id.wefiResetScoreboardMenuItem);
        }
		if (!GuiSingleWefiApp.getInstance().cmds().getSettingChanger().getEnableQuitMenu()) {
        	menu.removeItem(R.id.wefiQuitMenuItem);
        }
		// Runs after the removals; setMenuItemIcon skips items no longer in the menu.
		customMenuItemsImages(menu);
		} catch (Throwable e) {
			// Any failure is reported and true is still returned, so the menu shows whatever was
			// built before the failure.
			ErrorReportsMngr.errorReport(e);
		}
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The ids below are dispatched only when super reports the item handled; otherwise false
		// is returned untouched.
		boolean optionWasSelected = super.onOptionsItemSelected(item);
		if (optionWasSelected) {
			int itemId = item.getItemId();
			FlowLogger.i(DynamicClassName, " onOptionsItemSelected ", itemId);	
		
		
        try {
			if (itemId == R.id.wefiSettingsMenuItem) {
			    startActivity(new Intent(this, com.bratenor.ui.base.SettingsActivity.class));
			    
			} else if (itemId == R.id.wefiNetworksMenuItem) {
			    GuiSingleWefiApp.getInstance().showSpotsList();
			    
			} else if (itemId == R.id.wefiFindWiFiMenuItem) {
				((HomeScreenAvailableNetworksFragment) m_fragments[AVAILABLE_NETWORKS_FRAGMENT_INDEX]).openAvailableNetworksActivity();
			
			} else if (itemId == R.id.wefiRefreshMenuItem) {
				GuiSingleWefiApp.getInstance().cmds().refreshScan();
				
			} else if (itemId == R.id.wefiAccountsMenuItem) {
				startActivity(new Intent(this, com.bratenor.ui.base.AccountsActivity.class));

			} else if (itemId == R.id.wefiFeedbackMenuItem) {
					GuiSingleWefiApp.getInstance().cmds().sendLogMail();
			} else if (itemId == R.id.wefiTutorialMenuItem) {
				// Launched through the application context, which requires FLAG_ACTIVITY_NEW_TASK;
				// the extra disables the tutorial's toast.
				Intent aboutTutorialActivity = new Intent(this, WeFiTutorialActivity.class);
				aboutTutorialActivity.putExtra("showToast", false);
				aboutTutorialActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(aboutTutorialActivity);
			} else if (itemId == R.id.wefiResetScoreboardMenuItem) {
				((HomeScreenGaugesFragment) m_fragments[GAUGES_FRAGMENT_INDEX]).resetScoareboard();
				
			} else if (itemId == R.id.wefiAboutMenuItem) { 
				showAboutDialog();
				
			} else if(itemId == R.id.wefiQuitMenuItem){
				FlowLogger.i("Quit pressed");
				openQuitWefiDialog();
				
				
			} else {
			
				// An unrecognised id is reported back as unhandled.
				optionWasSelected = false;
			}
			
		} catch (Throwable e) {
			// optionWasSelected keeps its true value when a handler throws.
			ErrorReportsMngr.errorReport(e);
		}
		}
		return optionWasSelected;
	}
	
	@Override
	public void init(WeFiExtendedState wefiState) {
		try{
			super.init(wefiState);
			
			// May start the tutorial before the fragments are initialized below.
			onCreateLogic();
		
			if(GuiSingleWefiApp.getInstance().isInitialized()) {
				GuiSingleWefiApp.getInstance().cmds().setDefaultNotifSettings();
			}
			
			if(findViewById(R.id.switchesUpperSeparator) != null) {
				findViewById(R.id.switchesUpperSeparator).setVisibility(View.VISIBLE);
			}
			
			// Every fragment is initialized before the first update; the networks fragment creates
			// its location detector here.
			for(HomeScreenFragment fragment : m_fragments) {
				fragment.initFragment(wefiState);
			}
			
			updateHomeScreen(wefiState);
				
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
	}
	
	@Override
	public void wifiStateChanged(WeFiExtendedState wefiState) {
		super.wifiStateChanged(wefiState);
		updateHomeScreen(wefiState);
	}

	@Override
	public void scanUpdated(WeFiExtendedState wefiState) {
		updateHomeScreen(wefiState);
	}
	
	@Override
	public void serverStateChanged(WeFiExtendedState wefiState) {
		updateHomeScreen(wefiState);
	}
	
	@Override
	public void onSettingsChange(WeFiExtendedState wefiState, SettingsProperties property, WeFiSettingsData settingsData) {
		try {
			((HomeScreenSwitchesFragment)m_fragments[SWITCHES_FRAGMENT_INDEX]).onSettingsChange(property);
		} catch (ClassCastException ce) {
			ce.printStackTrace();
		}
		updateHomeScreen(wefiState);
	}
	
	@Override
	public void connectionModeChanged(WeFiExtendedState wefiState) {
		// Entering monitor mode swaps to MonitorModeActivity and finishes this one; the update
		// below still runs on the finishing instance.
		if(wefiState.getConnectionMode().equals(WeFiConnectionModeType.MONITOR)) {
			startActivity(new Intent(this, MonitorModeActivity.class));
			finish();
		}
		
		updateHomeScreen(wefiState);
	}
	
	@Override
	public void onUGMUpdateFinished(WeFiExtendedState wefiState) {
		try {
			((HomeScreenConnectionDetailsFragment)m_fragments[CONNECTION_DETAILS_FRAGMENT_INDEX]).onUGMUpdateFinished(wefiState);
		} catch (ClassCastException ce) {
			ce.printStackTrace();
		}
		updateHomeScreen(wefiState);
	}
	
	@Override
	public void onSearchResponse(List<WeANDSFSearchResponse> networks) {
		((HomeScreenAvailableNetworksFragment)m_fragments[AVAILABLE_NETWORKS_FRAGMENT_INDEX]).onSearchResponse(networks);
	}
	
	@Override
	public WeFiActivityType getActivityType() {
		return WeFiActivityType.HOME_SCREEN_ACTIVITY;
	}
	
	/**
	 * Package-private so fragments can read the current state through their activity.
	 */
	WeFiExtendedState getState() {
		return getCurrentState();
	}
	
	private void onCreateLogic() {
		LOG.d("HomeScreenActivity.onCreateLogic - tutorial has been shown = " , GuiPrefs.getInstance().getTutorialHasBeenShown());
		// The shown flag is set before starting the tutorial, so later init calls repeat it only
		// while needShowTutorialVersion returns true.
		if(GuiPrefs.getInstance().needShowTutorialVersion() || !GuiPrefs.getInstance().getTutorialHasBeenShown()) {
			dismissLoaderDialog();
			GuiPrefs.getInstance().setTutorialHasBeenShown(true);
			startActivity(new Intent(this, WeFiTutorialActivity.class));
		}
	}
	
	private void setFragments() {
		// findFragmentById returns null when the layout lacks an id, leaving that slot null; a
		// fragment of another type makes the cast throw.
		m_fragments = new HomeScreenFragment[FRAGMENTS_NUM];
		m_fragments[AVAILABLE_NETWORKS_FRAGMENT_INDEX] = (HomeScreenFragment)getSupportFragmentManager().findFragmentById(R.id.availableNetworksFragment);
		m_fragments[CONNECTION_DETAILS_FRAGMENT_INDEX] = (HomeScreenFragment)getSupportFragmentManager().findFragmentById(R.id.connectionDetailsFragment);
		m_fragments[SWITCHES_FRAGMENT_INDEX] = (HomeScreenFragment)getSupportFragmentManager().findFragmentById(R.id.switchesFragment);
		m_fragments[CLEAR_NOTIFICATION_FRAGMENT_INDEX] = (HomeScreenFragment)getSupportFragmentManager().findFragmentById(R.id.clearNotificationsFragment);
		m_fragments[GAUGES_FRAGMENT_INDEX] = (HomeScreenFragment)getSupportFragmentManager().findFragmentById(R.id.gaugesFragment);
	}
	
	private void setMapButton() {
		Button mapButton = (Button) findViewById(R.id.mapButton);
		// Without a map button, the activity closes only when the spots list is enabled; otherwise
		// it carries on.
		if(mapButton == null) {
			// a layout without a map button can't be used while the spots list is enabled
			if (GuiPrefs.getInstance().getEnableSpotsList()) {
				finish();
			}
		} else {
			if (GuiPrefs.getInstance().getEnableSpotsList()) {
				mapButton.setVisibility(View.VISIBLE);
				mapButton.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						LOG.d("HomeScreenActivity.setMapButton - map button is clicked");
						// Started by action string, not by class; the Caller extra is passed as
						// is.
						Intent intent = new Intent("com.bratenor.WEFI_MAIN");
						intent.putExtra("Caller", 2);
						startActivity(intent);
						}
					});
			} else {
				mapButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Some of these items may already have been removed during menu preparation.
	 */
	private void customMenuItemsImages(Menu menu) {
		setMenuItemIcon(menu, R.id.wefiSettingsMenuItem, CustomImages.Image.MENU_SETTINGS);
		setMenuItemIcon(menu, R.id.wefiNetworksMenuItem, CustomImages.Image.MENU_NETWORKS);
		setMenuItemIcon(menu, R.id.wefiRefreshMenuItem, CustomImages.Image.MENU_REFRESH);
		setMenuItemIcon(menu, R.id.wefiAccountsMenuItem, CustomImages.Image.MENU_ACCOUNTS);
		setMenuItemIcon(menu, R.id.wefiFeedbackMenuItem, CustomImages.Image.MENU_FEEDBACK);
		setMenuItemIcon(menu, R.id.wefiTutorialMenuItem, CustomImages.Image.MENU_TUTORIAL);
		setMenuItemIcon(menu, R.id.wefiAboutMenuItem, CustomImages.Image.MENU_ABOUT);
		setMenuItemIcon(menu, R.id.wefiQuitMenuItem, CustomImages.Image.MENU_QUIT);
	}
	
	private void setMenuItemIcon(Menu menu, int menuItemId, CustomImages.Image customImage) {
		MenuItem menuItem = menu.findItem(menuItemId);
		Drawable menuItemImage = CustomImages.getDrawable(customImage);
		// Leaves the icon from the menu resource when the item is gone or no custom drawable
		// exists.
		if (menuItem != null && menuItemImage != null) {
			menuItem.setIcon(menuItemImage);
		}
	}
	
	private void openQuitWefiDialog() {
		// A new dialog is built on each call and replaces the previous reference.
		m_quitDialog = new Dialog(this, R.style.WeFiCustomDialogThemeNoTitle);
		m_quitDialog.setContentView(R.layout.quit_dialog_layout);
		
		Button cancelButton = (Button) m_quitDialog.findViewById(R.id.quitDialogCancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LOG.d("WeFiActivity.openQuitWefiDialog - cancel quit");
				m_quitDialog.dismiss();
			}
		});
		
		Button okButton = (Button) m_quitDialog.findViewById(R.id.quitDialogOkButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getCheckedRadioButtonId returns -1 when nothing is checked; no branch matches
				// then, but the analytics and finish steps still run.
				int quitOption = ((RadioGroup) m_quitDialog.findViewById(R.id.quitRadioGroup)).getCheckedRadioButtonId();
				LOG.d("WeFiActivity.openQuitWefiDialog - quit option = " , String.valueOf(quitOption));
				if(quitOption == R.id.keepRunningRadio) {
					GuiSingleWefiApp.getInstance().cmds().getSettingChanger().setCurInetNotif("2");
					
				} else if(quitOption == R.id.keepRunningAndNotifyRadio) {
					GuiSingleWefiApp.getInstance().cmds().getSettingChanger().setCurInetNotif("1");
					
				} else if(quitOption == R.id.notKeepRunningRadio) { 
					
					quitApp();
				}
				
				// Every OK press is tracked and flushed immediately, whichever option was chosen.
				AnalyticsManager.getInstance().trackEventQuitApp();
				AnalyticsManager.getInstance().sendEventsNow();
				
				
				// Other stopped activities are finished first, then this one.
				WeFiActivity.finishStoppedActivities();				
				
				finish();
			}
		});
		
		m_quitDialog.show();
	}
	
	private void updateHomeScreen(WeFiExtendedState wefiState) {
		try {
			// Array order is the update order; an exception from one fragment stops the remaining
			// ones for this update and is reported.
			for(HomeScreenFragment fragment : m_fragments) {
				fragment.updateFragment(wefiState);
			}
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}
	}
	
	/**
	 * No null check: each view passed in must exist.
	 */
	private void setVisible(int visible, View... views) {
		for(View view : views) {
			view.setVisibility(visible);
		}
	}
}
