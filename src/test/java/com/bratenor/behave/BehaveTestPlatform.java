/*
 * Builds behavior managers wired to fixed platform answers and a hand-driven clock. The
 * constructor installs the file, thread and time factories process-wide, so it has to run before
 * CreateMgr. The time is the mNow field: Clock reads it, and Advance adds to it and then calls
 * every polling observer registered through Clock with the new value. Platform answers every
 * access point, engine-state, cell and WiMAX question with constants: one candidate at grade 80,
 * no connected beacon, no cell data and automatic mode.
 */
package com.bratenor.behave;

import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.core.loc.WfLocationMgr;
import com.bratenor.core.sys.WfSystemStateMgr;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.thrd.WfThreadFactory;
import com.bratenor.file.FileGlobals;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.time.WfTimerItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.WfWimaxDataSupplierItf;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TOsCode;
import com.bratenor.types.pkg.WfPackageItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

import wefi.cl.CnrScan;

/**
 * Plays, for the behavior tests, the platform parts that the engine hands to the behavior manager
 * (access points, cell, WiMAX, device, clock); the manager itself, its files, threads and the
 * system-state and location managers are the project's own.
 */
public class BehaveTestPlatform {

	/**
	 * Current time in milliseconds, used for both GMT and local readings; tests may set or add to
	 * it directly, but only Advance notifies the pollers.
	 */
	public long mNow = 1700000000000L;
	/**
	 * One location manager is shared by every manager this instance creates, so tests can reach
	 * it.
	 */
	public final WfLocationMgr mLocation = WfLocationMgr.Create();
	/**
	 * Observers registered through Clock, kept in the order they were added.
	 */
	private final ArrayList<WfTimePollingThreadObserverItf> mPollers = new ArrayList<WfTimePollingThreadObserverItf>();

	/**
	 * The factories stay installed after the test, and a later instance replaces them.
	 */
	public BehaveTestPlatform() {
		FileGlobals.SetFactory(new FileFactory());
		ThreadsGlobals.SetFactory(new WfThreadFactory());
		// Clock is an inner class, so the time it returns always follows this instance's mNow.
		TimeGlobals.SetFactory(new Clock());
	}

	/** Creates, wires and activates a behavior manager on dir, as the core factory does. */
	public BehaviorMgrItf CreateMgr(String dir) throws Exception {
		BehaviorMgrItf mgr = BehaveFactory.Create(dir);
		mgr.SetMetaDataSuppliers(new Device(), new Packages());
		// System state starts in normal mode on battery, with the screen on and unlocked, Wi-Fi
		// on, the cell card off, not charging, and 80 as the last argument.
		mgr.SetSystemStateMgr(WfSystemStateMgr.Create(new SystemRequests(), TDeviceOperationMode.DOM_NORMAL_MODE,
				TPowerSupply.PWS_DEVICE_BATTERY, TScreenState.SST_SCREEN_ON, TScreenLock.SLK_SCREEN_UNLOCKED,
				TWiFiCardState.WCD_SWITCHED_ON, TCellCardState.CCS_SWITCHED_OFF, TBatteryChargingState.BCH_NOT_CHARGING, 80));
		// A single Platform object serves as the access point, engine state, cell and WiMAX
		// supplier.
		Platform platform = new Platform();
		mgr.SetApProvider(platform);
		mgr.SetEngineStateProvider(platform);
		mgr.SetCellDataSupplier(platform);
		mgr.SetWimaxDataSupplier(platform);
		mgr.SetLocationMgr(mLocation);
		mgr.SetWiFiCardState(TWiFiCardState.WCD_SWITCHED_ON);
		// Activated only after every supplier and manager above has been set.
		mgr.Activate();
		return mgr;
	}

	/** Moves the clock on and runs the polling observers, as the polling thread does. */
	public void Advance(long ms) {
		mNow += ms;
		// Iterates over a copy, so an observer that registers another observer while polling
		// causes no ConcurrentModificationException; an observer added that way is first polled on
		// the next Advance.
		for (WfTimePollingThreadObserverItf observer : new ArrayList<WfTimePollingThreadObserverItf>(mPollers))
			observer.TimePollingThread_OnPolling(mNow);
	}

	private class Clock implements TimeFactoryItf {
		@Override public long GmtTime() { return mNow; }
		@Override public long LocalTime() { return mNow; }
		/**
		 * Returns the list size after adding, so the first observer gets 1 and the second gets 2.
		 */
		@Override public long AddTimePollingThreadObserver(WfTimePollingThreadObserverItf observer) { mPollers.add(observer); return mPollers.size(); }
		/**
		 * Any request for a timer fails with WfException; this clock supports polling only.
		 */
		@Override public WfTimerItf CreateTimer() throws WfException { throw new WfException("no timers"); }
		/**
		 * Times print as raw milliseconds, for example 1700000000000.
		 */
		@Override public String TimeString(long time) { return Long.toString(time); }
	}

	private class Platform implements BehaviorApProviderItf, BehaviorApProviderDataItf, BehaviorEngineStateProviderItf,
			WfCellDataSupplierItf, WfWimaxDataSupplierItf {
		/**
		 * Returns itself as the data view and ignores fromLinkedList.
		 */
		@Override public BehaviorApProviderDataItf BehaviorApProvider_GetAllData(boolean fromLinkedList) { return this; }
		@Override public TConnFilter BehaviorApProvider_GetConnFilter() { return TConnFilter.CFR_NONE; }
		@Override public int BehaviorApProvider_GetConnectedGrade() { return 80; }
		@Override public int BehaviorApProvider_GetBestCandidateGrade() { return 80; }
		/**
		 * There is no connected beacon and the network id is -1, even though the connected grade
		 * is 80.
		 */
		@Override public BeaconItf BehaviorApProvider_GetConnectedBeacon() { return null; }
		@Override public int BehaviorApProvider_GetConnectedOpnNetworkId() { return -1; }
		@Override public float BehaviorApProvider_GetConnectedCapex() { return 0; }
		@Override public float BehaviorApProvider_GetConnectedOpex() { return 0; }
		@Override public int GetNumWiFiCandidates() { return 1; }
		@Override public int GetTotalApAround() { return 1; }
		@Override public int GetConnectedGrade() { return 80; }
		@Override public TConnFilter GetConnFilter() { return TConnFilter.CFR_NONE; }
		@Override public float GetConnectedCapex() { return 0; }
		@Override public float GetConnectedOpex() { return 0; }
		@Override public int GetConnectedOpnNetworkId() { return -1; }
		/**
		 * Each call returns a fresh empty scan list, while GetLastWifiScanTime reports the current
		 * clock time, as though a scan had just happened.
		 */
		@Override public ArrayList<CnrScan> GetApList() { return new ArrayList<CnrScan>(); }
		@Override public long GetLastWifiScanTime() { return mNow; }
		@Override public TConnMode BehaviorEngineStateProvider_GetConnMode() { return TConnMode.WCM_AUTOMATIC; }
		/**
		 * Cell and WiMAX data are absent: null cell, no packet data, not connected and quality 0.
		 */
		@Override public WfCellItf GetCellData() { return null; }
		@Override public boolean IsPacketDataAvailable() { return false; }
		@Override public WfCellItf GetConnectedCell() { return null; }
		@Override public boolean IsCellConnected() { return false; }
		@Override public int GetCellQuality() { return 0; }
		@Override public WfWimaxItf GetWimaxData() { return null; }
	}

	/**
	 * Fixed device identity: an Android device with the OS version string 14 and the ueid ueid-1.
	 */
	public static class Device implements WfDeviceAndOsItf {
		@Override public String GetOsVersionString() { return "14"; }
		@Override public String GetUeid() { return "ueid-1"; }
		@Override public String GetHomeCarrier() { return "Carrier"; }
		@Override public String GetManufacturer() { return "Maker"; }
		@Override public String GetModel() { return "Model"; }
		@Override public TOsCode GetOsCode() { return TOsCode.OSC_ANDROID; }
	}

	/**
	 * Reports no installed packages.
	 */
	public static class Packages implements WfPackageSupplierItf {
		@Override public ArrayList<WfPackageItf> GetPackages() { return new ArrayList<WfPackageItf>(); }
	}

	/**
	 * Wi-Fi switch requests are ignored, so they never change the card state set in CreateMgr.
	 */
	public static class SystemRequests implements WfSystemRequestProviderItf {
		@Override public void SwitchWiFiOn(String reason) { }
		@Override public void SwitchWiFiOff(String reason) { }
		@Override public TMobileHotspotState GetMobileHotspotState() { return TMobileHotspotState.MHS_DEACTIVATED; }
		@Override public WfWimaxItf GetWimaxData() { return null; }
	}
}
