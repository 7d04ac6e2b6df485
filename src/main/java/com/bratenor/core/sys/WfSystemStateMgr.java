/*
 * Keeps the device's power, screen, radio and battery state and tells registered observers about
 * each change. Each setter updates its field and queues one notification object inside a block
 * synchronized on this. It then calls NotifyObservers outside that block, which copies the
 * observer list and drains the queue first-in first-out, handing each notification to every
 * observer in the copy. Instances must come from Create, because Construct builds the two lists
 * after the constructor runs. Getters read the fields without taking the lock.
 */
package com.bratenor.core.sys;

import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

import java.util.ArrayList;

public class WfSystemStateMgr implements WfSystemStateMgrItf
{
	/**
	 * Construct must run after the constructor: without it the notification list stays null, and
	 * AddNotification would throw a NullPointerException on the first setter call.
	 */
	public static WfSystemStateMgr Create(
		WfSystemRequestProviderItf systemRequestProvider,
		TDeviceOperationMode deviceOperationMode,
		TPowerSupply powerSupply,
		TScreenState  screenState, 
		TScreenLock  screenLock,
		TWiFiCardState wifiCardState,
		TCellCardState cellCardState,
		TBatteryChargingState batteryChargingState,
		int batteryChargingPercent)
	{
		WfSystemStateMgr self;
		self = new WfSystemStateMgr(systemRequestProvider,
		deviceOperationMode,
		powerSupply,
		screenState, 
		screenLock,
		wifiCardState,
		cellCardState,
		batteryChargingState,
		batteryChargingPercent);

		self.Construct();
		return self;
	}

	private WfSystemStateMgr(
		WfSystemRequestProviderItf systemRequestProvider,
		TDeviceOperationMode deviceOperationMode,
		TPowerSupply powerSupply,
		TScreenState  screenState, 
		TScreenLock  screenLock,
		TWiFiCardState wifiCardState,
		TCellCardState cellCardState,
		TBatteryChargingState batteryChargingState,
		int batteryChargingPercent)
	{
		mSystemRequestProvider = systemRequestProvider;
		mDeviceOperationMode = deviceOperationMode;
		mPowerSupply = powerSupply;
		mScreenState = screenState;
		mScreenLock = screenLock;
		mWiFiCardState = wifiCardState;
		mCellCardState = cellCardState;
		mBatteryCharge = batteryChargingState;
		mBatteryPercent = batteryChargingPercent;
		}

	private void Construct()
	{
		mObserverList = CreateObserverList();
		mNotifList = CreateNotificationList();
	}

	/**
	 * Observers are compared by reference. Registering the same object twice files a developer
	 * crash report and leaves the list unchanged. The list is created here if it is still null.
	 */
	public void AddObserver(WfSystemStateMgrObserverItf observer)
	{
		synchronized (this)
		{
			if (mObserverList == null)
				mObserverList = CreateObserverList();
			int size = mObserverList.size();
			for (int i = 0; i < size; i++)
			{
				WfSystemStateMgrObserverItf fromList = mObserverList.get(i);
				if (fromList == observer)
				{
					Throwable t = null;
					WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Same System State Manager observer added twice", t, "");
					return;
				}
			}
			mObserverList.add(observer);
		}
	}

	/**
	 * Scans from the end and removes only the first match found, so at most one entry goes. An
	 * observer that was never added is ignored.
	 */
	public void RemoveObserver(WfSystemStateMgrObserverItf observer)
	{
		synchronized (this)
		{
			if (mObserverList != null)
			{
				int size = mObserverList.size();
				while (size-- > 0)
				{
					WfSystemStateMgrObserverItf fromList = mObserverList.get(size);
					if (fromList == observer)
					{
						mObserverList.remove(size);
						break;
					}

				}
			}
		}
	
	}

	public TDeviceOperationMode GetDeviceOperationMode()
	{
		return mDeviceOperationMode;
	}

	/**
	 * There is no equality check here, so each call queues a notification, even when the mode is
	 * unchanged.
	 */
	public void SetDeviceOperationMode(TDeviceOperationMode value)
	{
		{
			synchronized (this)
			{
				{
					mDeviceOperationMode = value;
					WfNotifyDeviceOperationMode notif = WfNotifyDeviceOperationMode.Create(value);
					AddNotification(notif);
				}
			}
			NotifyObservers();
		}
	}

	public TPowerSupply GetPowerSupply()
	{
		return mPowerSupply;
	}

	public void SetPowerSupply(TPowerSupply value)
	{
		// Logging depends on WfLog.mLevel thresholds: 4 or more for debug, 2 or more for warnings,
		// 1 or more for errors.
		if (WfLog.mLevel >= 4)
			WfLog.Debug("WfSystemStateMgr", new StringBuilder("Set power supply: ").append(value));
		{
			synchronized (this)
			{
				{
					// A repeated value returns from inside the synchronized block before anything
					// is queued, so NotifyObservers is not reached.
					if (mPowerSupply == value)
					{
						if (WfLog.mLevel >= 2)
							WfLog.Warn("WfSystemStateMgr", "Setting power supply to the old value. Ignored.");
						return;
					}
					mPowerSupply = value;
					WfNotifyPowerSupply notif = WfNotifyPowerSupply.Create(value);
					AddNotification(notif);
				}
			}
			NotifyObservers();
		}
	}

	public TScreenState GetScreenState()
	{
		return mScreenState;
	}

	public TScreenLock GetScreenLock()
	{
		return mScreenLock;
	}

	public void SetScreenState(TScreenState state, TScreenLock lock)
	{
		if (WfLog.mLevel >= 4)
			WfLog.Debug("WfSystemStateMgr", new StringBuilder("Set screen state: ").append(state).append(",lock=").append(lock));
		{
			synchronized (this)
			{
				{
					// When the screen state is unchanged the call returns here, so a different
					// lock value passed with it is dropped as well.
					if (mScreenState == state)
					{
						if (WfLog.mLevel >= 2)
							WfLog.Warn("WfSystemStateMgr", "Setting screen state to the old value. Ignored.");
						return;
					}
					// Stamped only on a real screen state change; GetLastScreenSwitchLocalTime
					// returns 0 until the first one.
					mLastScreenSwitch = LocalTime();
					mScreenState = state;
					WfNotifyScreenState notif = WfNotifyScreenState.Create(state);
					AddNotification(notif);
					// The lock notification is queued after the screen state one, so observers
					// receive the state first and then the lock.
					if (mScreenLock != lock)
					{
						DoSetScreenLock(lock);
					}
				}
			}
			NotifyObservers();
		}
	}

	public void SetScreenLock(TScreenLock lock)
	{
		if (WfLog.mLevel >= 4)
			WfLog.Debug("WfSystemStateMgr", new StringBuilder("Set screen lock: ").append(lock));
		{
			synchronized (this)
			{
				DoSetScreenLock(lock);
			}
			// Runs even when the lock was unchanged; if nothing was queued, the drain finds the
			// queue empty and returns.
			NotifyObservers();
		}
	}

	/**
	 * Callers hold the monitor. This method only queues a notification; delivery is left to the
	 * caller's NotifyObservers after the lock is released. A repeated value only logs a warning.
	 */
	private void DoSetScreenLock(TScreenLock lock)
	{
		if (mScreenLock == lock)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn("WfSystemStateMgr", "Setting screen lock to the old value. Ignored.");
		}
		else
		{
			mScreenLock = lock;
			WfNotifyScreenLock notif = WfNotifyScreenLock.Create(lock);
			AddNotification(notif);
		}
	}

	public TWiFiCardState GetWiFiCardState()
	{
		return mWiFiCardState;
	}

	public void SetWiFiCardState(TWiFiCardState value, long rx, long tx)
	{
		if (WfLog.mLevel >= 4)
			WfLog.Debug("WfSystemStateMgr", new StringBuilder("Set Wi-Fi card state: ").append(value));
		{
			synchronized (this)
			{
				{
					if (mWiFiCardState == value)
					{
						if (WfLog.mLevel >= 2)
							WfLog.Warn("WfSystemStateMgr", "Setting Wi-Fi card state to the old value. Ignored.");
						return;
					}
					// Stamped only when the card state really changes; GetLastWifiSwitchLocalTime
					// returns 0 until then.
					mLastWifiSwitch = LocalTime();
					mWiFiCardState = value;
					// When switched off, the counters passed in are replaced. For example,
					// SetWiFiCardState(WCD_SWITCHED_OFF, 5000, 1200) queues rx=-1 and tx=-1.
					if (value == TWiFiCardState.WCD_SWITCHED_OFF)
						{ rx = -1; tx = -1; }	
					WfNotifyWiFiCardState notif = WfNotifyWiFiCardState.Create(value, rx, tx);
					AddNotification(notif);
				}
			}
			NotifyObservers();
		}
	}

	public TCellCardState GetCellCardState()
	{
		return mCellCardState;
	}

	public void SetCellCardState(TCellCardState value, long rx, long tx)
	{
		if (WfLog.mLevel >= 4)
			WfLog.Debug("WfSystemStateMgr", new StringBuilder("Set cell card state: ").append(value));
		{
			synchronized (this)
			{
				{
					if (mCellCardState == value)
					{
						if (WfLog.mLevel >= 2)
							WfLog.Warn("WfSystemStateMgr", "Setting cell card state to the old value. Ignored.");
						return;
					}
					mCellCardState = value;
					// Same counter replacement as for Wi-Fi, but no switch time is recorded for
					// the cell card.
					if (value == TCellCardState.CCS_SWITCHED_OFF)
						{ rx = -1; tx = -1; }	
					WfNotifyCellCardState notif = WfNotifyCellCardState.Create(value, rx, tx);
					AddNotification(notif);
				}
			}
			NotifyObservers();
		}
	}

	public void SetBatteryChargePercent(int value)
	{
		// Accepts 0 to 100 inclusive. A value such as 101 or -1 only logs an error and changes
		// nothing.
		if (value >= 0 && value <= 100)
		{
			{
				synchronized (this)
				{
					{
						// An unchanged percent returns silently, without the warning the card
						// setters log.
						if (mBatteryPercent == value)
							return;
						if (WfLog.mLevel >= 4)
							WfLog.Debug("WfSystemStateMgr", new StringBuilder("New battery charge rate: ").append(mBatteryPercent).append("->").append(value));
						mBatteryPercent = value;
						WfNotifyBatteryChargingPercent notif = WfNotifyBatteryChargingPercent.Create(value);
						AddNotification(notif);
					}
				}
				NotifyObservers();
			}
		}
		else
			if (WfLog.mLevel >= 1)
				WfLog.Err("WfSystemStateMgr", new StringBuilder("Bad battery charge percent: ").append(value));
	}

	public int GetBatteryChargePercent()
	{
		return mBatteryPercent;
	}

	public void SetBatteryCharge(TBatteryChargingState value)
	{
		{
			synchronized (this)
			{
				{
					// An unchanged state returns silently; nothing is queued or delivered.
					if (mBatteryCharge == value)
						return;
					if (WfLog.mLevel >= 4)
						WfLog.Debug("WfSystemStateMgr", new StringBuilder("New battery charge state: ").append(mBatteryCharge).append("->").append(value));
					mBatteryCharge = value;
					WfNotifyBatteryChargingState notif = WfNotifyBatteryChargingState.Create(value);
					AddNotification(notif);
				}
			}
			NotifyObservers();
		}
	}

	public TBatteryChargingState GetBatteryCharge()
	{
		return mBatteryCharge;
	}

	/**
	 * Not cached: each call asks the system request provider.
	 */
	public TMobileHotspotState GetMobileHotspotState()
	{
		return mSystemRequestProvider.GetMobileHotspotState();
	}

	public long GetLastScreenSwitchLocalTime()
	{
		return mLastScreenSwitch;
	}

	public long GetLastWifiSwitchLocalTime()
	{
		return mLastWifiSwitch;
	}

	/**
	 * The observer copy is taken once before draining, so observers added or removed during
	 * delivery only affect later calls. No lock is held while TellObserver runs. Notifications
	 * queued meanwhile by any thread are delivered by whichever NotifyObservers call extracts them
	 * first.
	 */
	private void NotifyObservers()
	{
		WfNotifySystemStateItf nextNotification;
		ArrayList<WfSystemStateMgrObserverItf> observers = DuplicateObserverList();
		for ( ; ; )
		{
			nextNotification = ExtractNotification();
			if (nextNotification == null)
				break;
			int numObservers = observers.size();
			for (int i = 0; i < numObservers; i++)
			{
				WfSystemStateMgrObserverItf observer = observers.get(i);
				nextNotification.TellObserver(observer);
			}
		}
	}
	
	/**
	 * Appends at the tail under the monitor. The monitor is reentrant, so setters already holding
	 * it can call this.
	 */
	private void AddNotification(WfNotifySystemStateItf notif)
	{		
		synchronized (this)
		{
			if (mNotifList == null)
			{
				
			}
			mNotifList.add(notif);
		}
	}
	
	/**
	 * Removes and returns the head under the lock, or null when the queue is empty. Taking index 0
	 * keeps delivery in queue order.
	 */
	private WfNotifySystemStateItf ExtractNotification()
	{
		WfNotifySystemStateItf notif = null;
		synchronized (this)
		{
			if (mNotifList.size() > 0)
			{
				notif = mNotifList.get(0);
				mNotifList.remove(0);
			}
		}
		
		return notif;
	}
	
	/**
	 * Copies the list under the lock so that the caller can iterate over it without holding the
	 * lock.
	 */
	private ArrayList<WfSystemStateMgrObserverItf> DuplicateObserverList()
	{
		synchronized (this)
		{
			ArrayList<WfSystemStateMgrObserverItf> dup = CreateObserverList();
			int size = mObserverList.size();
			for (int i = 0; i < size; i++)
			{
				WfSystemStateMgrObserverItf observer = mObserverList.get(i);
				dup.add(observer);
			}
			
			return dup;
		}
	}
	
	static private ArrayList<WfSystemStateMgrObserverItf> CreateObserverList()
	{
		ArrayList<WfSystemStateMgrObserverItf> lst;
		lst = new ArrayList<WfSystemStateMgrObserverItf>();
		return lst;
	}

	static private ArrayList<WfNotifySystemStateItf> CreateNotificationList()
	{
		ArrayList<WfNotifySystemStateItf> lst;
		lst = new ArrayList<WfNotifySystemStateItf>();
		return lst;
	}
	
	/**
	 * The time comes from the global time factory, in whatever unit and base
	 * TimeFactoryItf.LocalTime uses.
	 */
	static private long LocalTime()
	{
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		return timeFactory.LocalTime();
	}
	
	private static final String module = "WfSystemStateMgr";
	private WfSystemRequestProviderItf mSystemRequestProvider;
	/**
	 * These initializers run before the constructor body, which then overwrites each of them,
	 * including the battery percent, with the arguments passed to Create.
	 */
	private TDeviceOperationMode mDeviceOperationMode = TDeviceOperationMode.DOM_NORMAL_MODE;
	private TPowerSupply mPowerSupply = TPowerSupply.PWS_DEVICE_BATTERY;
	private TScreenState mScreenState = TScreenState.SST_SCREEN_ON;
	private TScreenLock mScreenLock = TScreenLock.SLK_SCREEN_LOCKED;
	private TWiFiCardState mWiFiCardState = TWiFiCardState.WCD_SWITCHED_OFF;
	private TCellCardState mCellCardState = TCellCardState.CCS_SWITCHED_OFF;
	private TBatteryChargingState mBatteryCharge = TBatteryChargingState.BCH_UNKNOWN;
	private int mBatteryPercent = -1;
	private long mLastWifiSwitch = 0L;
	private long mLastScreenSwitch = 0L;
	private ArrayList<WfSystemStateMgrObserverItf> mObserverList;
	private ArrayList<WfNotifySystemStateItf> mNotifList;
}
