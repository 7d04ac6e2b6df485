/*
 * Provides a base preference screen that wraps each lifecycle callback in a try/catch and sends
 * any Throwable to the error-report manager, logging every step under the concrete subclass's
 * class name. While the screen is resumed, it tracks display time for the subclass's activity type
 * and is registered as a listener with the app's GUI events handler. onResume starts tracking and
 * registers; onPause stops tracking and unregisters before calling super. By default the
 * GuiListener callbacks only log (initFailed does nothing) and quit finishes the screen, so
 * subclasses override just the events they need.
 */
package com.bratenor.ui.base;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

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

public abstract class WeFiBasePreferenceActivity extends PreferenceActivity implements GuiListener {
  	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
  	/**
  	 * Read from the runtime class, so log lines name the concrete subclass screen rather than this
  	 * base class.
  	 */
  	protected final String DynamicClassName = getClass().getName();   	
  	private ActivityTracker		m_tracker;
  	
  	public WeFiBasePreferenceActivity() {
  		super();   	
  		// One tracker per instance, created before any lifecycle call, so onResume and onPause
  		// always work on the same tracker.
  		m_tracker = new ActivityTracker(this);
  	}
  		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Any Throwable, errors included, is reported and swallowed, so the lifecycle call returns
    	// normally to the framework.
    	try{
	    	super.onCreate(savedInstanceState);
	    	LOG.i(DynamicClassName," in TrackedActivity.onCreate");
    	} catch(Throwable th){
    		ErrorReportsMngr.errorReport(th);
    	}    	
    }
    
    @Override
    protected void onStart() {
    	try {
    		super.onStart();
    		LOG.i(DynamicClassName," in TrackedActivity.onStart");
    	} catch(Throwable th){
    		ErrorReportsMngr.errorReport(th);
    	}
    }
    
    @Override
    protected void onRestart() {
    	try {
    		super.onRestart();
    		LOG.i(DynamicClassName," in TrackedActivity.onRestart");
    	} catch(Throwable th){
    		ErrorReportsMngr.errorReport(th);	
    	}
    }
    
    //abstract
    public abstract WeFiActivityType getActivityType();
    
    @Override
    protected void onResume() {
    	try{
    		super.onResume();
    		LOG.i(DynamicClassName, " in TrackedActivity.onResume");
    		// The activity type comes from the subclass; if tracking throws, the registration on
    		// the next line is skipped and the catch reports it.
    		m_tracker.trackStartDisplaying(getActivityType());    		
    		// Registered on every resume and unregistered on every pause, so GUI events reach this
    		// screen only while it is in the foreground.
    		GuiSingleWefiApp.getInstance().getGuiEventsHandler().registerActivity(this);
    	} catch(Throwable th){
    		ErrorReportsMngr.errorReport(th);
    	}
    }
    
    @Override
    protected void onPause() {
    	try{
    		LOG.i(DynamicClassName, " in TrackedActivity.onPause");
    		// The inner finally makes super.onPause run even when stopping tracking or
    		// unregistering throws; the outer catch then reports that failure.
    		try{
    			m_tracker.trackStopDisplaying();
    			GuiSingleWefiApp.getInstance().getGuiEventsHandler().unregisterActivity(this);
    		} finally{
    			super.onPause();
    		}
    	} catch(Throwable th){
    		// Unlike the other callbacks, this one also writes the full stack trace to the log
    		// before reporting.
    		LOG.e("Exception!!! " + Log.getStackTraceString(th));
    		ErrorReportsMngr.errorReport(th);
    	}    	
    }
    
    @Override
    protected void onStop() {
    	try{
    		LOG.i(DynamicClassName, " in TrackedActivity.onStop");
    		super.onStop();    	
    	} catch(Throwable th){
    		ErrorReportsMngr.errorReport(th);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	try{    		
    		LOG.i(DynamicClassName, " in TrackedActivity.onDestroy");
    		super.onDestroy(); 
    	} catch(Throwable th){
    		ErrorReportsMngr.errorReport(th);
    	}
    }
    
	/**
	 * Default listener behaviour is to log the event name only; subclasses override to react.
	 */
	@Override
	public void init(WeFiExtendedState wefiState)  {
		LOG.d(DynamicClassName, ".init");
	}
    
	@Override
	public void initFailed(WeFiEventsInitFailedReason failedReason, String failedDescription) {
	  
	}
	
	@Override
	public void connectionModeChanged(WeFiExtendedState wefiState) {		
		LOG.d(DynamicClassName, ".connectionModeChanged");		
	}
	
	@Override
	public void wifiStateChanged(WeFiExtendedState wefiState) {
		LOG.d(DynamicClassName, ".wifiStateChanged");
	}
	
	@Override
	public void serverStateChanged(WeFiExtendedState wefiState) {
		LOG.d(DynamicClassName, ".serverStateChanged");
	}

	@Override
	public void scanUpdated(WeFiExtendedState wefiState) {
		LOG.d(DynamicClassName, ".scanUpdated");
	}
	
  /**
   * A quit request from the event handler simply finishes this screen.
   */
  @Override
  public void quit() {
	  finish();
	 
  }
    
  @Override
  public void onSettingsChange(WeFiExtendedState currentState, SettingsProperties property, WeFiSettingsData data) {
		LOG.d(DynamicClassName, ".onSettingsChange");
	
  }
			    
  @Override
  public void onUGMUpdateFinished(WeFiExtendedState currentState) {
  	LOG.d(DynamicClassName, ".onUGMUpdateFinished");
  }
    
  @Override
  public void onRealmListUpdate(List<WeFiOpnRealmInfo> wefiOpnRealmList) {
  	LOG.d(DynamicClassName, ".onRealmListUpdate");
  }

  @Override
  public void onSearchResponse(List<WeANDSFSearchResponse> networks) {
	  LOG.d(DynamicClassName, ".onSearchResponse");
  }
  
	@Override
	public void onGetWeFiTechState(String weFiTechState) {
		LOG.d(DynamicClassName, ".onGetWeFiTechState");
		
	}
	
	@Override
	public void onGetSessionsList(String sessions) {
		LOG.d(DynamicClassName, ".onGetSessionsList");
	}
	
	@Override
	public void onGetFileList(List<String> fileList) {
		LOG.d(DynamicClassName, ".onGetFileList");
	}
	
	@Override
	public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {
		LOG.d(DynamicClassName, ".onGetProfilesList");
	}
    
}
