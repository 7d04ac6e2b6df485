package com.bratenor.uxt;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.uxt.str.WfUxtStringHasher;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user-experience measurement. Connections, traffic, signal, application traffic and custom
 * counters are added up per location pixel for one reporting interval (GetInterval minutes).
 * Nothing is measured before the first location report, since every pixel needs one.
 * When the interval is over, the report is saved to a file on another thread and handed to the
 * uploader, and a new report starts.
 */
public class WfUxt implements WfUxtItf, WfLocationMgrObserverItf, WfSystemStateMgrObserverItf
{
	private static final String module = "UXT";
	public static final String FILE_PREFIX = "uxt_";
	public static final String FILE_SUFFIX = ".bin";
	/**
	 * Size of a location pixel in degrees: 1/100 of a degree, about one kilometer.
	 */
	private static final double PIXEL_DEGREES = 0.01;

	private String mDir;
	private WfUxtParams mParams;
	private WfUxtFileUploader mUploader;
	private WfUxtReport mReport;
	private long mReportStart;
	private boolean mActive;
	private WfUxtWifi mWifi;
	private WfUxtCell mCell;
	private WfUxtNoConn mNoConn;
	private WfUxtLayerTwo mConnected;
	private WfUxtPixel mPixel;
	private int mLatIndex;
	private int mLonIndex;
	private int mAccuracyMeters;
	private HashMap<String, ApplicationTraffic> mLastAppTraffic;

	public static WfUxt Create_CALLSBACK(String dir, BehaviorMgrItf behaviorMgr)
	{
		WfUxt self = new WfUxt();
		self.Construct(dir, behaviorMgr);
		return self;
	}

	private WfUxt()
	{
	}

	private void Construct(String dir, BehaviorMgrItf behaviorMgr)
	{
		mDir = dir;
		mParams = WfUxtParams.Create();
		mUploader = WfUxtFileUploader.Create(dir, FILE_PREFIX, FILE_SUFFIX, mParams, behaviorMgr);
		mWifi = WfUxtWifi.Create();
		mCell = WfUxtCell.Create();
		mNoConn = WfUxtNoConn.Create();
		mConnected = mNoConn;
		mLastAppTraffic = new HashMap<String, ApplicationTraffic>();
		StartReport(0);
	}

	public WfUxtParamsItf GetParams()
	{
		return mParams;
	}

	// ------------------------------------------------------------ WfUxtItf

	@Override
	public void Activate_CALLSBACK()
	{
		synchronized (this)
		{
			mActive = true;
			if (mReportStart == 0)
				StartReport(Now());
			else if (mPixel != null)
			{
				mPixel.OnEntry(WfBehaveMeta.GetScreenState_CALLSBACK(), WfBehaveMeta.GetScreenLock_CALLSBACK());
				if (mConnected != mNoConn)
					mPixel.OnNetworkConnected(Now(), mConnected);
			}
		}
		WfBehaveMeta.AddLocationObserver(this);
		WfBehaveMeta.AddSystemStateObserver(this);
		mUploader.UploadAllFiles();
	}

	@Override
	public void Deactivate()
	{
		WfBehaveMeta.RemoveLocationObserver(this);
		WfBehaveMeta.RemoveSystemStateObserver(this);
		synchronized (this)
		{
			mActive = false;
			if (mPixel != null)
			{
				if (mConnected != mNoConn)
					mPixel.OnNetworkDisconnected(Now(), mConnected);
				mPixel.OnExit();
			}
		}
	}

	/**
	 * Closes the report once its interval is over.
	 */
	@Override
	public void OnTimePolling()
	{
		long now = Now();
		synchronized (this)
		{
			if (!mActive)
				return;
			long interval = mParams.GetInterval();
			if (interval <= 0 || WfUxtUtils.HoursSinceEpoc(now, interval) == WfUxtUtils.HoursSinceEpoc(mReportStart, interval))
				return;
		}
		SaveReport(now);
	}

	@Override
	public void OnWifiConnected(AccessPointItf ap, long rx, long tx, long time)
	{
		synchronized (this)
		{
			mWifi.SetAccessPoint(ap, mReport.mBssidStrings, mReport.mSsidStrings);
			Connect(mWifi, time, rx, tx);
		}
		mUploader.SetWifiConnected(true);
	}

	@Override
	public void OnWifiDisconnected(long time)
	{
		synchronized (this)
		{
			Disconnect(mWifi, time);
			mWifi.SetAccessPoint(null, mReport.mBssidStrings, mReport.mSsidStrings);
		}
		mUploader.SetWifiConnected(false);
	}

	@Override
	public void OnCellConnected(WfCellItf cell, int techType, long rx, long tx, long time)
	{
		synchronized (this)
		{
			mCell.SetCellData(cell);
			Connect(mCell, time, rx, tx);
		}
		mUploader.SetCellConnected(true);
	}

	@Override
	public void OnCellDisconnected(long time)
	{
		synchronized (this)
		{
			Disconnect(mCell, time);
			mCell.SetCellData(null);
		}
		mUploader.SetCellConnected(false);
	}

	/**
	 * A new technology counts as a new cell network: the old one ends and the new one starts.
	 */
	@Override
	public void OnCellTechChange(WfCellItf cell, int techType, long rx, long tx, long time)
	{
		synchronized (this)
		{
			if (mConnected == mCell)
			{
				Traffic(mCell, time, rx, tx);
				if (mPixel != null)
					mPixel.OnNetworkDisconnected(time, mCell);
			}
			mCell.SetCellData(cell);
			Connect(mCell, time, rx, tx);
		}
	}

	@Override
	public void OnWifiTraffic(long rx, long tx, long time)
	{
		synchronized (this)
		{
			if (mConnected == mWifi)
				Traffic(mWifi, time, rx, tx);
		}
	}

	@Override
	public void OnCellTraffic(long rx, long tx, long time)
	{
		synchronized (this)
		{
			if (mConnected == mCell)
				Traffic(mCell, time, rx, tx);
		}
	}

	@Override
	public void OnWifiRssiChanged(long time, byte rssi)
	{
		synchronized (this)
		{
			RssiChange(mWifi, rssi);
		}
	}

	@Override
	public void OnCellRssiChanged(long time, byte rssi)
	{
		synchronized (this)
		{
			RssiChange(mCell, rssi);
		}
	}

	@Override
	public void OnConfigParamsChange()
	{
		mUploader.OnParamsChangeComplete();
	}

	@Override
	public void OnUeidAvailabilityChance()
	{
		mUploader.UploadAllFiles();
	}

	/**
	 * Counters are cumulative per application, so each sample is taken against the previous one
	 * of the same package.
	 */
	@Override
	public void OnApplicationTraffic(long time, ArrayList<ApplicationTraffic> appTraffic)
	{
		synchronized (this)
		{
			int size = appTraffic.size();
			for (int i = 0; i < size; i++)
			{
				ApplicationTraffic curr = appTraffic.get(i);
				if (curr == null || curr.Package() == null)
					continue;
				ApplicationTraffic prev = mLastAppTraffic.put(curr.Package(), curr);
				if (prev == null || mPixel == null)
					continue;
				int appId = WfUxtStringHasher.GetInstance().HashApplicationName(curr.Package(), mReport.mAppsStrings);
				mPixel.OnAppSample(appId, curr.Timestamp(), curr.Rx(), curr.Tx(), prev.Timestamp(), prev.Rx(), prev.Tx());
			}
		}
	}

	@Override
	public long OnCustomCounterOperation(long time, String counterGroupName, String counterName, TCounterOperation operation, long value)
	{
		synchronized (this)
		{
			if (mPixel == null)
				return 0;
			return mPixel.OnCustomCounterOperation(counterGroupName, counterName, operation, value);
		}
	}

	// ------------------------------------------------------------ location and screen

	/**
	 * A report in a new pixel keeps the connected network: it ends in the old pixel and starts in
	 * the new one.
	 */
	@Override
	public void LocationMgr_OnLocationReportReceived(long aReportedInLocalTimeMs, double aLatitude, double aLongitude,
			int aAccuracyMeters, TLocationSource aSource)
	{
		int latIndex = (int) Math.floor(aLatitude / PIXEL_DEGREES);
		int lonIndex = (int) Math.floor(aLongitude / PIXEL_DEGREES);
		synchronized (this)
		{
			mAccuracyMeters = aAccuracyMeters;
			if (mPixel != null && latIndex == mLatIndex && lonIndex == mLonIndex)
			{
				mPixel.OnAccuracyMeters(aAccuracyMeters);
				return;
			}
			boolean connected = mConnected != mNoConn;
			if (mPixel != null)
			{
				if (connected)
					mPixel.OnNetworkDisconnected(aReportedInLocalTimeMs, mConnected);
				mPixel.OnExit();
			}
			mLatIndex = latIndex;
			mLonIndex = lonIndex;
			EnterPixel();
			if (connected)
				Connect(mConnected, aReportedInLocalTimeMs, mConnected.mLastRx, mConnected.mLastTx);
		}
	}

	@Override
	public void SystemStateMgr_OnNewScreenState(TScreenState value)
	{
		synchronized (this)
		{
			if (mPixel != null)
				mPixel.OnScreenState(value);
		}
	}

	@Override
	public void SystemStateMgr_OnNewScreenLock(TScreenLock value)
	{
		synchronized (this)
		{
			if (mPixel != null)
				mPixel.OnScreenLock(value);
		}
	}

	@Override
	public void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode value)
	{
	}

	@Override
	public void SystemStateMgr_OnNewPowerSupply(TPowerSupply value)
	{
	}

	@Override
	public void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState state, long bytesCntSent, long bytesCntReceived)
	{
	}

	@Override
	public void SystemStateMgr_OnNewCellCardState(TCellCardState state, long bytesCntSent, long bytesCntReceived)
	{
	}

	@Override
	public void SystemStateMgr_OnBatteryChargeRate(int value)
	{
	}

	@Override
	public void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState value)
	{
	}

	@Override
	public void SystemStateMgr_OnMobileHotspotState(TMobileHotspotState value)
	{
	}

	// ------------------------------------------------------------ private

	private void Connect(WfUxtLayerTwo layerTwo, long time, long rx, long tx)
	{
		mConnected = layerTwo;
		layerTwo.mTrafficTimestamp = time;
		layerTwo.mLastRx = rx;
		layerTwo.mLastTx = tx;
		if (mPixel != null)
			mPixel.OnNetworkConnected(time, layerTwo);
	}

	private void Disconnect(WfUxtLayerTwo layerTwo, long time)
	{
		if (mConnected != layerTwo)
			return;
		if (mPixel != null)
			mPixel.OnNetworkDisconnected(time, layerTwo);
		mConnected = mNoConn;
	}

	private void Traffic(WfUxtLayerTwo layerTwo, long time, long rx, long tx)
	{
		if (mPixel != null)
			mPixel.OnTraffic(layerTwo, time, rx, tx);
		layerTwo.mTrafficTimestamp = time;
		layerTwo.mLastRx = rx;
		layerTwo.mLastTx = tx;
	}

	private void RssiChange(WfUxtLayerTwo layerTwo, byte rssi)
	{
		if (mConnected != layerTwo)
			return;
		layerTwo.mLastRssi = rssi;
		if (mPixel != null)
			mPixel.OnRssiChange(rssi, layerTwo.mNetId0, layerTwo.mNetId1, layerTwo.mNetId2, layerTwo.mNetId3);
	}

	private void StartReport(long now)
	{
		mReport = WfUxtReport.Create();
		mReportStart = now;
		if (mPixel == null)
			return;
		EnterPixel();
		if (mConnected != mNoConn)
			mPixel.OnNetworkConnected(now, mConnected);
	}

	private void EnterPixel()
	{
		WfUxtPixel key = WfUxtPixel.Create(mLatIndex, mLonIndex);
		WfUxtPixel pixel = mReport.GetPixel(key);
		if (pixel == null)
		{
			pixel = key;
			mReport.PutPixel(pixel);
		}
		mPixel = pixel;
		mPixel.OnAccuracyMeters(mAccuracyMeters);
		if (mActive)
			mPixel.OnEntry(WfBehaveMeta.GetScreenState_CALLSBACK(), WfBehaveMeta.GetScreenLock_CALLSBACK());
	}

	/**
	 * The finished report goes to a file saver on another thread; the measurement goes on in a
	 * new report at once.
	 */
	private void SaveReport(long now)
	{
		WfUxtReport report;
		long start;
		synchronized (this)
		{
			if (mPixel != null)
			{
				if (mConnected != mNoConn)
					mPixel.OnNetworkDisconnected(now, mConnected);
				mPixel.OnExit();
			}
			report = mReport;
			start = mReportStart;
			StartReport(now);
		}
		String fullPath = mDir + FILE_PREFIX + start + FILE_SUFFIX;
		WfUxtFileSaver saver = WfUxtFileSaver.Create(fullPath, start, now,
				WfBehaveMeta.GetUeid_CALLSBACK(), WfBehaveMeta.GetManufacturer_CALLSBACK(), WfBehaveMeta.GetModel_CALLSBACK(),
				WfBehaveMeta.GetOsVersionString_CALLSBACK(), WfUxtUtils.TOsCode2TUxtOs(WfBehaveMeta.GetOsCode_CALLSBACK()),
				WfBehaveMeta.GetHomeCarrier_CALLSBACK(), report.mPixels, WfBehaveMeta.GetPackages_CALLSBACK(),
				report.mBssidStrings, report.mSsidStrings, report.mAppsStrings, mUploader);
		try
		{
			ThreadsGlobals.GetFactory().LaunchAsyncOperation(saver);
		}
		catch (WfException e)
		{
			if (WfLog.mLevel >= 1)
				WfLog.Err(module, "Failed to start saving the UXT report: " + e.toString());
		}
	}

	private static long Now()
	{
		return com.bratenor.time.TimeGlobals.GetFactory().LocalTime();
	}
}
