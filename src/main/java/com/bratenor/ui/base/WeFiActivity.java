/*
 * Base for the product's screens: it turns engine events into dialogs and keeps a static list of
 * stopped activities so that quitting can close them all. onStop adds an activity to that list,
 * while onResume and onDestroy remove it; quitApp sends the quit command, finishes every listed
 * activity and then itself. Whether the about and EULA dialogs are showing is saved under two
 * bundle keys in onSaveInstanceState and reopened in onPostCreate. initFailed shows one dialog per
 * failure reason, and four of the named reasons end in quitApp. turnWiFiOn and turnWiFiOff show a
 * wait popup, which wifiStateChanged dismisses once the Wi-Fi state settles.
 */
package com.bratenor.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.dialog.EULADialog;
import com.bratenor.ui.base.dialog.LoaderDialog;
import com.bratenor.ui.base.dialog.WaitProgressDlg;

import java.util.ArrayList;
import java.util.List;

/**
 * Root class for all activities used by product's UI.
 *
 *<ul>
 * <li>Implement commands received from the UI.</li>
 * <li>Register on the WeFi's events.</li>
 * </ul>
 */
public abstract class WeFiActivity extends WeFiBaseActivity implements AppController
{
    // Bundle key used to save the EULADialog state (shown / hidden)
    private static final String EULA_DIALOG_BUNDLE_KEY = "eulaDialog";
    // Bundle key used to save the AboutDialog state (shown / hidden)
    private static final String ABOUT_DIALOG_BUNDLE_KEY = "aboutDialog";
    
    /**
     * Created when the instance is built, so it is ready before onCreate; its only use is to be
     * handed to the wait popup below.
     */
    private final Handler m_handler = new Handler();
    /**
     * Popup shown by turnWiFiOn and turnWiFiOff and dismissed in wifiStateChanged.
     */
    private final WaitProgressDlg m_timeWaster = new WaitProgressDlg(this, m_handler);
    private AlertDialog m_aboutDialog;
    /**
     * Shared by the carrier dialog and the about dialog: each of them replaces it with a new
     * builder, and the about dialog's OK button sets it back to null.
     */
    protected AlertDialog.Builder m_alertBuilder;
    private EULADialog m_eulaDialog;
    private LoaderDialog m_loaderDialog;

    /**
     * Static, so it is shared by all instances and holds each stopped activity until onResume or
     * onDestroy removes it.
     */
    private static List<Activity> s_stoppedWefiActivities = new ArrayList<Activity>();

    public static void finishStoppedActivities()
    {
      LOG.i("WeFiActivity.finishStoppedActivities");
      // Entries are not removed here; each finished activity removes itself later, when its own
      // onDestroy runs.
      for (Activity activity : s_stoppedWefiActivities)
      {
        activity.finish();
      }      
    }    

    public static void addWeFiStoppedActivity(Activity activity)
    {
      s_stoppedWefiActivities.add(activity);
    }

    public static void removeWeFiStoppedActivity(Activity activity)
    {
          // Removing an activity that is not listed leaves the list unchanged, so the repeated
          // calls from onResume and onDestroy do no harm.
          s_stoppedWefiActivities.remove(activity);
    }

    static
    {
        LOG.d("in WeFiActivity static Ctor");
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
            // Any Throwable from the superclass chain is reported rather than thrown, so the
            // activity keeps being created.
            try
            {
                FlowLogger.i(DynamicClassName, ".onCreate started");
                super.onCreate(savedInstanceState);
            }
            catch (Throwable e)
            {
                ErrorReportsMngr.errorReport(e);
            }
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onPostCreate(savedInstanceState);
            // The bundle is null on a first launch, so dialogs are restored only when the activity
            // is recreated; a missing key reads as false.
            if (savedInstanceState != null)
            {
                if (savedInstanceState.getBoolean(ABOUT_DIALOG_BUNDLE_KEY))
                {
                    showAboutDialog();
                }
                if (savedInstanceState.getBoolean(EULA_DIALOG_BUNDLE_KEY))
                {
                    // The EULA is always reopened read-only and non-extended, whatever mode it was
                    // first shown in.
                    openEula(false, false);
                }
            }
        }
        catch (Throwable e)
        {
            ErrorReportsMngr.errorReport(e);
        }
    }

    @Override
	public void onResume()
	{
		LOG.d(DynamicClassName, ".onResume started");
		super.onResume();
		// A resumed activity is no longer stopped, so it must not be finished later by
		// finishStoppedActivities.
		removeWeFiStoppedActivity(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Both dialogs are created only on demand, so the null checks make the saved flag false
		// when a dialog was never opened.
		boolean aboutDlg = m_aboutDialog != null && m_aboutDialog.isShowing();
		outState.putBoolean(ABOUT_DIALOG_BUNDLE_KEY, aboutDlg);
		boolean eulaDlg = m_eulaDialog != null && m_eulaDialog.isShowing();
		outState.putBoolean(EULA_DIALOG_BUNDLE_KEY, eulaDlg);
	}

    @Override
    public void onPause()
    {
        LOG.d(DynamicClassName, ".onPause started");
        super.onPause();
    }

    @Override
    protected void onStop()
    {
    	// Registered before super.onStop, so a quit arriving from another screen can finish this
    	// one.
    	addWeFiStoppedActivity(this);
    	super.onStop();
    }

    @Override
    protected void onDestroy()
    {
    	FlowLogger.i(DynamicClassName, ".onDestroy started");
    	// A loader that is still open is cancelled so that it does not outlive its activity.
    	if (m_loaderDialog != null && m_loaderDialog.isShowing())
    	{
    		m_loaderDialog.cancel();
    	}
        removeWeFiStoppedActivity(this);
        super.onDestroy();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean wasHandled = false;
		// Returns true only when GuiSingleWefiApp is initialized; the item itself is not examined
		// here.
		if (!GuiSingleWefiApp.getInstance().isInitialized())
		{
			LOG.e(DynamicClassName, " - GuiSingleWefiApp.getInstance() not initialized");
		}
		else
		{
			wasHandled = true;
		}
		return wasHandled;
	}

	@Override
	public void init(WeFiExtendedState wefiState)
	{
		super.init(wefiState);
	}

	@Override
	public void initFailed(WeFiEventsInitFailedReason failedReason, final String failedDescription)
	{
		LOG.i("initFailed: failedReason=", failedReason, ", failedDescription=", failedDescription);
		switch (failedReason)
		{
		case NOT_ACCEPTED_EULA:
    		boolean showExtendedEULA = GuiPrefs.getInstance().getEULAExtendedAgreement();
			// Skips opening a second EULA dialog if this failure is reported again while one is
			// already showing.
			if (m_eulaDialog == null || !m_eulaDialog.isShowing())
			{
				openEula(true, showExtendedEULA);
			}
			break;
		case NOT_ALLOWED_BY_CARRIER:
			m_alertBuilder = new AlertDialog.Builder(this);
			m_alertBuilder.setTitle(R.string.carrierDialogTitle);	// WeFi
			// The carrier dialog uses a custom layout, and its button is wired by hand rather than
			// through the builder's buttons.
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  // This is the parent view
			View view = inflater.inflate(R.layout.carrier_dialog, null);
			Button button = (Button) view.findViewById(R.id.carrier_dialog_button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For this reason failedDescription is used as a URL: the button opens it in a
					// viewer and then finishes only this activity.
					String url = failedDescription;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					finish();
				}
			});
			m_alertBuilder.setView(view);				
			m_alertBuilder.setCancelable(true);
			m_alertBuilder.setIcon(android.R.drawable.ic_dialog_info);
			AlertDialog carrierDlg = m_alertBuilder.create();
			carrierDlg.show();
			break;
		case WEFI_ALREADY_INSTALLED:
			// Not cancelable, so the user must pick a button, and both buttons end in quitApp.
			new AlertDialog.Builder(this)
			.setMessage(R.string.anotherWefiAppRunning)
			.setPositiveButton(R.string.dialogUninstallApp, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					// failedDescription is treated as a package name here; for example, a name "x"
					// becomes the uninstall target "package:x". When it is null, the app just
					// quits.
					if (failedDescription != null)
					{
						Intent i = new Intent(Intent.ACTION_DELETE);
						i.setData(Uri.parse("package:"+failedDescription));
						startActivity(i);
					}
					quitApp();
				}
			})
			.setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					quitApp();
				}
			})
			.setCancelable(false)
			.show();
			break;
		// The three key failures share one pattern: a message that cannot be cancelled and whose
		// only button quits the app.
		case INVALID_KEY:
			new AlertDialog.Builder(this)
			.setMessage(R.string.initFailedInvalidKey)
			.setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					quitApp();
				}
			})
			.setCancelable(false)
			.show();
			break;
		case KEY_EXPIRED:
			new AlertDialog.Builder(this)
			.setMessage(R.string.initFailedKeyExpired)
			.setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					quitApp();
				}
			})
			.setCancelable(false)
			.show();
			break;
		case KEY_LEVEL_TOO_LOW:
			new AlertDialog.Builder(this)
			.setMessage(R.string.initFailedKeyLevelTooLow)
			.setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					quitApp();
				}
			})
			.setCancelable(false)
			.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void wifiStateChanged(WeFiExtendedState wefiState)
	{
		final WeFiWiFiState connectionState = wefiState.getWiFiState();
		// While Wi-Fi is still switching the popup stays up; any other known state closes it, and
		// UNKNOWN leaves it as it is.
		if (connectionState == WeFiWiFiState.DISABLING
				|| connectionState == WeFiWiFiState.ENABLING)
		{
		} 
		else if ( connectionState != WeFiWiFiState.UNKNOWN)
		{
			m_timeWaster.dismissPopup();
		}
	}

	@Override
	public void startApp()
	{
		// Shows the loader, starts the engine service and calls onResume directly, which again
		// runs the base registration with the events handler.
		LOG.i("WeFiActivity.startApp started, forcing onResume");
		showLoaderDialog();
	    SingleWeFiApp.startEngineService(true, getApplicationContext());
	    onResume();
	}

	@Override
	public void quitApp()
	{
		LOG.d("Calling quitWefi");
		// The quit flag is set before the quit command is sent.
		GuiSingleWefiApp.settingChanger().setQuitButtonWasPressed(true);	

		GuiSingleWefiApp.getInstance().cmds().quitWeFi();
		// Stopped screens are finished before this one, so nothing stays in the back stack.
		finishStoppedActivities();
		
		LOG.i("WeFiActivity quitApp finished - finishing self");
		this.finish();
	}

	public boolean isRefreshMenuNeeded()
	{
		return false;
	}

	public void turnWiFiOn()
	{
		LOG.d(DynamicClassName, ".turnWiFiOn");
		// The popup is shown before the command is sent, so it is already visible when
		// wifiStateChanged reports the new state.
		m_timeWaster.showPopup(R.string.turningWiFiOn);
		GuiSingleWefiApp.getInstance().cmds().setWiFi(true);
	}

	public void turnWiFiOff()
	{
		LOG.d(DynamicClassName, ".turnWiFiOff");
		m_timeWaster.showPopup(R.string.turningWiFiOff);
		LOG.d("############# Popup requested");
		GuiSingleWefiApp.getInstance().cmds().setWiFi(false);
	}

    private void openEula(boolean acceptRequired, boolean showExtendedEULA)
	{
        try
        {
    		// If the dialog cannot be built, the activity finishes rather than staying open
    		// without an EULA.
    		m_eulaDialog = new EULADialog(this, this, acceptRequired, showExtendedEULA);
        }
        catch (Throwable t)
        {
        	LOG.i("ERROR! Could not open EULA, finishing. Stack: ", Log.getStackTraceString(t));
        	finish();
        }
	}

	protected void showAboutDialog()
	{
		// The message is built from "\r\n"-separated lines. With no current state, the device id
		// is left blank, the access point id reads "0" and the policy id reads 0.
		m_alertBuilder = new AlertDialog.Builder(this);
		m_alertBuilder.setTitle(R.string.aboutMenuStr);
		m_alertBuilder.setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Clearing the builder on OK drops the reference held since the dialog was built.
				m_alertBuilder = null;
			}
		});
		m_alertBuilder.setNeutralButton(R.string.eulaShow, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				openEula(false, false);
			}
		});
		m_alertBuilder.setIcon(android.R.drawable.ic_dialog_info);
		StringBuilder aboutMsg = new StringBuilder();
		aboutMsg.append(getString(R.string.aboutSoftwareVersion)).append(WeFiVersionManager.weFiVer()).append("\r\n");
		aboutMsg.append(getString(R.string.aboutEngineVersion)).append(SingleWeFiApp.settingChanger().getWefiVersion()).append("\r\n");
		aboutMsg.append(getString(R.string.aboutCNC));
		if (getCurrentState() != null)
		{
			aboutMsg.append(getCurrentState().getWeFiDeviceId());
		}
		aboutMsg.append("\r\n");
		aboutMsg.append(getString(R.string.aboutCNR));
		if (getCurrentState() != null && getCurrentState().getActiveAP() != null)
		{
			aboutMsg.append(getCurrentState().getActiveAP().getWeFiApId());
		}
		else
		{
			aboutMsg.append("0");
		}
		aboutMsg.append("\r\n");
		aboutMsg.append(getString(R.string.aboutPID));
		int val = 0;
		if (getCurrentState() != null)
		{
			val = getCurrentState().getPolicyId();
		}
		aboutMsg.append(String.valueOf(val));

		m_alertBuilder.setMessage(aboutMsg.toString());
		m_aboutDialog = m_alertBuilder.create();
		// Closing the dialog by touching outside it is turned off, so it closes only through its
		// buttons.
		m_aboutDialog.setCanceledOnTouchOutside(false);
		m_aboutDialog.show();
	}

	protected void showLoaderDialog()
	{
		// Closed by dismissLoaderDialog, or cancelled in onDestroy if it is still showing.
		m_loaderDialog = new LoaderDialog(this);
		m_loaderDialog.show();
	}

	protected void dismissLoaderDialog()
	{
		// The null check and reset make repeated dismiss calls harmless.
		if (m_loaderDialog != null)
		{
			m_loaderDialog.dismiss();
			m_loaderDialog = null;
		}
	}
}
