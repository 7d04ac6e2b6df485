/*
 * Base FragmentActivity that links each screen to the GUI events handler and to the activity
 * tracker. Every lifecycle callback is wrapped so that Throwables go to ErrorReportsMngr instead
 * of propagating, and both onCreate and onStart call GuiSingleWefiApp.init. onResume starts
 * display tracking and registers the activity with the events handler, and onPause undoes both, so
 * registration spans the resumed period. Most GuiListener callbacks only log; init and
 * wifiStateChanged forward the state to the error-report events listener, and quit finishes the
 * activity.
 */
package com.bratenor.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.ui.base.event.GuiListener;
import com.bratenor.ui.base.tracker.ActivityTracker;

import java.util.List;

/**
 * Base activity for all UI activities.
 *<ul>
 * <li>Tracks {@link android.app.Activity} display changes</li>
 * <li>Register and Unregister UI on resume and pause</li></ul>
 */
public abstract class WeFiBaseActivity extends FragmentActivity implements GuiListener
{
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

	/**
	 * Taken from getClass at runtime, so log lines show the concrete subclass rather than this
	 * base class.
	 */
	protected final String DynamicClassName = getClass().getName();
	private ActivityTracker m_tracker = new ActivityTracker(this);

	/**
	 * Each subclass supplies this value, which is passed to the tracker every time the activity
	 * resumes.
	 */
	public abstract WeFiActivityType getActivityType();

	/**
	 * Root method for all UI initialization needs.
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    try
	    {
			super.onCreate(savedInstanceState);
			// Called on create and again in onStart, so the app object is set up before onResume
			// uses getInstance.
			GuiSingleWefiApp.init(getApplicationContext(), new GuiSingleWefiApp());
			LOG.i(DynamicClassName, " in TrackedActivity.onCreate");
	    }
	    catch (Throwable e)
	    {
		ErrorReportsMngr.errorReport(e);
	    }
	}

	/**
	 * Fragment tags of the layouts go to the support library's FragmentActivity, which holds the
	 * support fragments; the platform's own fragment manager would take them otherwise.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
	{
		if ("fragment".equals(name))
		{
			return onCreateView(name, context, attrs);
		}
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	protected void onStart()
	{
	    try
	    {
			super.onStart();
			// Repeats the init from onCreate, because a restarted activity goes through onStart
			// without onCreate.
			GuiSingleWefiApp.init(getApplicationContext(), new GuiSingleWefiApp());
			LOG.i(DynamicClassName, " in TrackedActivity.onStart");
	    }
	    catch (Throwable e)
	    {
		ErrorReportsMngr.errorReport(e);
	    }
	}

	@Override
	protected void onRestart()
	{
	    try
	    {
			super.onRestart();
			LOG.i(DynamicClassName, " in TrackedActivity.onRestart");
	    }
	    catch (Throwable e)
	    {
			ErrorReportsMngr.errorReport(e);
	    }
	}

	@Override
	protected void onResume()
	{
	    try
	    {
			// super.onResume runs first; tracking and registration follow, so events are delivered
			// only to a resumed activity.
			super.onResume();
			LOG.i(DynamicClassName, " in TrackedActivity.onResume");
			m_tracker.trackStartDisplaying(this.getActivityType());
			GuiSingleWefiApp.getInstance().getGuiEventsHandler().registerActivity(this);
	    }
	    catch (Throwable e)
	    {
			ErrorReportsMngr.errorReport(e);
	    }
	}

	@Override
	protected void onPause()
	{
	    try
	    {
			LOG.i(DynamicClassName, " in TrackedActivity.onPause");
			// The finally block makes sure super.onPause still runs if the tracker or
			// unregistration throws, since the platform requires that call.
			try
			{
				m_tracker.trackStopDisplaying();
				GuiSingleWefiApp.getInstance().getGuiEventsHandler().unregisterActivity(this);
			}
			finally
			{
				super.onPause();
			}
	    }
	    catch (Throwable e)
	    {
			// Failures here are also written to the log with their full stack trace before being
			// reported.
			LOG.e(new Object[] {"Exception!!! " + Log.getStackTraceString(e) });
			ErrorReportsMngr.errorReport(e);
	    }
	}

	@Override
	protected void onStop()
	{
	    try
	    {
			LOG.i(DynamicClassName, " in TrackedActivity.onStop");
			super.onStop();
	    }
	    catch (Throwable e)
	    {
		ErrorReportsMngr.errorReport(e);
	    }
	}

	@Override
	protected void onDestroy()
	{
	    try
	    {
			LOG.i(DynamicClassName, " in TrackedActivity.onDestroy");
			super.onDestroy();
	    }
	    catch (Throwable e)
	    {
		ErrorReportsMngr.errorReport(e);
	    }
	}

	@Override
	public void init(WeFiExtendedState wefiState)
	{
		LOG.d(DynamicClassName, ".init");
		// Passes the initial state on to the error-report listener.
		ErrorReportsMngr.eventsLstnr().init(wefiState);
	}

	/**
	 * Left empty here; WeFiActivity overrides it to show its failure dialogs.
	 */
	@Override
	public void initFailed(WeFiEventsInitFailedReason failedReason, String failedDescription)
	{
	}

	@Override
	public void connectionModeChanged(WeFiExtendedState wefiState)
	{
		LOG.d(DynamicClassName, ".connectionModeChanged");
	}

	@Override
	public void wifiStateChanged(WeFiExtendedState wefiState)
	{
		LOG.d(DynamicClassName, ".wifiStateChanged");
		ErrorReportsMngr.eventsLstnr().onWiFiStateChanged(wefiState);
	}

	@Override
	public void serverStateChanged(WeFiExtendedState wefiState)
	{
		LOG.d(DynamicClassName, ".serverStateChanged");
	}

	@Override
	public void scanUpdated(WeFiExtendedState wefiState)
	{
		LOG.d(DynamicClassName, ".scanUpdated");
	}

	@Override
	public void quit()
	{
		// Finishes only this activity.
		finish();
	}

	@Override
	public void onSettingsChange(WeFiExtendedState wefiState, SettingsProperties property, WeFiSettingsData value)
	{
		LOG.d(DynamicClassName, ".onSettingsChange");
	}

	@Override
	public void onUGMUpdateFinished(WeFiExtendedState wefiState)
	{
		LOG.d(DynamicClassName, ".onUGMUpdateFinished");
	}

	@Override
	public void onRealmListUpdate(List<WeFiOpnRealmInfo> wefiOpnRealmList)
	{
		LOG.d(DynamicClassName, ".onRealmListUpdate");
	}

	@Override
	public void onSearchResponse(List<WeANDSFSearchResponse> networks)
	{
		LOG.d(DynamicClassName, ".onSearchResponse");
	}

	@Override
	public void onGetWeFiTechState(String weFiState)
	{
		LOG.d(DynamicClassName, ".onGetWeFiTechState");
	}

	@Override
	public void onGetSessionsList(String sessions)
	{
		LOG.d(DynamicClassName, ".onGetSessionsList");
	}

	@Override
	public void onGetFileList(List<String> fileList)
	{
		LOG.d(DynamicClassName, ".onGetFileList");
	}

	@Override
	public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles)
	{
		LOG.d(DynamicClassName, ".onGetProfilesList");
	}

	protected WeFiExtendedState getCurrentState()
	{
		// Reads the state held by the events handler; the value can be null, which is why
		// showAboutDialog checks it before use.
		return GuiSingleWefiApp.getInstance().getGuiEventsHandler().getWefiState();
	}
}
