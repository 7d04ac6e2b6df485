/*
 * Accumulates statistics for one grid cell, identified by a latitude index and a longitude index.
 * It tracks location accuracy samples, throughput, screen-on, screen-off and unlocked time, and
 * per-network, per-app and custom counter records kept in maps. Event methods update this state as
 * reports arrive, and the GetOrCreate helpers find or add map entries through reusable probe keys.
 * Screen timing expects OnEntry to open the intervals, the screen and lock events to move between
 * them, and OnExit to close them. SerializeNonDynamicData then writes the summary, whose size is
 * measured once and cached for every instance.
 */
package com.bratenor.uxt;

import com.bratenor.behave.ThroughputCalculator;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.file.WfFileFormat;
import com.bratenor.lang.WfByteArray;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;

import java.io.IOException;
import java.util.HashMap;

public class WfUxtPixel implements WfUnknownItf
{
	private static final String    module                  = "UXT"; 
	/**
	 * Sentinel for mAccuracyAvgDebug meaning no debug override is set, so serialization falls back
	 * to GetAccuracyAverage.
	 */
	private static final int       USE_REAL_VALUE          = -99999999;

	/**
	 * Shared by all instances; 0 means not yet measured, and SerializationSize fills it on its
	 * first call.
	 */
	private static int             mSerializationSize  = 0;
	/**
	 * Write cursor used during serialization; SerializeInt32 and SerializeInt8 advance it from the
	 * starting offset.
	 */
	private int                    mOffset;
	private int                    mLatIndex, mLonIndex;
	/**
	 * Start times of the open screen-on, screen-off and unlocked intervals; 0 means that interval
	 * is not running, so a clock reading of 0 cannot be told apart from no interval.
	 */
	private long                   mScreenOnTimestamp;
	private long                   mScreenOffTimestamp;
	private long                   mUserPresentTimestamp;

	/**
	 * Totals in milliseconds of closed intervals, added to whenever an interval ends, and
	 * serialized in whole seconds.
	 */
	private long                   mTotalScreenOnMillis = 0;
	private long                   mTotalScreenOffMillis = 0;
	private long                   mTotalUserPresentMillis = 0;
	/**
	 * Last reported lock state; it decides whether screen-on time also counts as user-present
	 * time.
	 */
	private boolean                mIsScreenUnlocked = false;

	private int                    mAccuracyAvgDebug = USE_REAL_VALUE;
	// Accuracy statistics
	private int						mAccuracySamples;
	private long					mAccuracyTotal;
	private int						mAccuracyBest;
	private int						mAccuracyWorse;

	private ThroughputCalculator   mThroughput;
	/**
	 * Each map stores an entry under itself as key, so a lookup with an equal probe object returns
	 * the stored instance to update.
	 */
	private HashMap<WfUxtCustomCounter, WfUxtCustomCounter> mCustomCounters;
	private HashMap<WfUxtNetwork, WfUxtNetwork>             mNetworks;
	private HashMap<WfUxtApp, WfUxtApp> mApps;

	/**
	 * Probe keys whose ids are overwritten before each lookup, so finding an existing entry
	 * creates no new object; the GetOrCreate helpers put freshly created objects into the maps,
	 * not these.
	 */
	private WfUxtCustomCounter mCustomCounterKey;
	private WfUxtNetwork           mNetworkKey;
	private WfUxtApp mAppKey;

	/**
	 * Two-step creation: the private constructor sets the indices and accuracy extremes, then
	 * Construct allocates the maps, throughput calculator and probe keys.
	 */
	public static WfUxtPixel Create(int latIndex, int lonIndex)
	{
		WfUxtPixel me = new WfUxtPixel(latIndex, lonIndex);
		me.Construct();
		return me;
	}
	
	private WfUxtPixel(int latIndex, int lonIndex)
	{
		mAccuracySamples = 0;
		mAccuracyTotal = 0;
		// Best starts at 2000000000 and worse at -1, so the first sample replaces both extremes.
		mAccuracyBest = 2000000000;
		mAccuracyWorse = -1;
		mLatIndex = latIndex;
		mLonIndex = lonIndex;
	}
	
	private void Construct()
	{
		mCustomCounters = new HashMap<WfUxtCustomCounter, WfUxtCustomCounter>();
		mNetworks = new HashMap<WfUxtNetwork, WfUxtNetwork>();
		mApps = new HashMap<WfUxtApp, WfUxtApp>();
		mThroughput = ThroughputCalculator.Create();
		mCustomCounterKey = WfUxtCustomCounter.Create("", "", 0);
		mNetworkKey = WfUxtNetwork.Create((byte)0, (byte)0, 0, 0, 0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0);
		mAppKey = WfUxtApp.Create(0);
		if (WfLog.mLevel >= 5)
			WfLog.Noise(module, PixelLog("Constructed"));
	}
	
	/**
	 * Hash and equality use only the two indices, so pixels match as map keys by location; for lat
	 * 2 and lon 3 the hash is 31*(31+2)+3 = 1026.
	 */
	@Override public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + mLatIndex;
		result = prime * result + mLonIndex;
		return result;
	}

	@Override public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WfUxtPixel other = (WfUxtPixel) obj;
		if (mLatIndex != other.mLatIndex)
			return false;
		if (mLonIndex != other.mLonIndex)
			return false;
		return true;
	}

	/**
	 * Changes the fields that hashCode and equals use, so calling it on a pixel already stored as
	 * a HashMap key leaves that entry filed under its old hash.
	 */
	public void SetIndices(int latIndex, int lonIndex)
	{
		mLatIndex = latIndex;
		mLonIndex = lonIndex;
	}
	
	public int GetLatIndex()
	{
		return mLatIndex;
	}
	
	public int GetLonIndex()
	{
		return mLonIndex;
	}
	
	/**
	 * Keeps a running sum and count rather than a list; for samples 10 then 30 the total is 40,
	 * the count 2, best 10 and worse 30.
	 */
	public void OnAccuracyMeters(int accuracyMeters)
	{
		++mAccuracySamples;
		// Summed in a long so that many large samples do not overflow the int range.
		mAccuracyTotal += (long)accuracyMeters;
		if (accuracyMeters < mAccuracyBest)
			mAccuracyBest = accuracyMeters;
		if (accuracyMeters > mAccuracyWorse)
			mAccuracyWorse = accuracyMeters;
		if (WfLog.mLevel >= 5)
		{
			WfLog.Noise(module, PixelLog(
					new StringBuilder()
					.append("accuracy ").append(accuracyMeters)
					.append(", avg:").append(GetAccuracyAverage())
					.append("=").append(mAccuracyTotal)
					.append("/").append(mAccuracySamples)
					.append(", best:").append(mAccuracyBest)
					.append(", worse:").append(mAccuracyWorse)
					));
		}
	}
	
	public int GetAccuracyBest()
	{
		return mAccuracyBest;
	}
	
	public int GetAccuracyWorse()
	{
		return mAccuracyWorse;
	}
	
	/**
	 * Integer division truncates, e.g. 41/2 gives 20; with no samples the division by zero throws
	 * ArithmeticException, so at least one OnAccuracyMeters call must come first.
	 */
	public int GetAccuracyAverage()
	{
		int avg = (int)(mAccuracyTotal / mAccuracySamples); 
		return avg;
	}

	/**
	 * Connect and disconnect both create the network record if it is not yet known, using the
	 * identity and properties held in layerTwo.
	 */
	public void OnNetworkConnected(long timestamp, WfUxtLayerTwo layerTwo)
	{
		WfUxtNetwork network = GetOrCreateNetwork(layerTwo);
		network.OnConnected(timestamp); 
		if (WfLog.mLevel >= 4)
			WfLog.Debug(module, PixelLog(new StringBuilder("net connected ")
				.append(network.toString())
				));
	}

	public void OnNetworkDisconnected(long timestamp, WfUxtLayerTwo layerTwo)
	{
		WfUxtNetwork network = GetOrCreateNetwork(layerTwo);
		network.OnDisconnected(timestamp);
		if (WfLog.mLevel >= 4)
			WfLog.Debug(module, PixelLog(new StringBuilder("net disconnected ")
				.append(network.toString())
				));
	}
	
	public void OnTraffic(WfUxtLayerTwo layerTwo, long newTraffTimestamp, long rxCounter, long txCounter)
	{
		// layerTwo holds the network's previous measurement; the other arguments are the current counters
		long prevTimestamp        = layerTwo.mTrafficTimestamp;
		// Feeds the pixel-wide throughput calculator, whose averages and maxima are later
		// serialized; the layerTwo fields must still hold the previous sample here, since this
		// method only reads them.
		mThroughput.SetThroughput(newTraffTimestamp, rxCounter, txCounter, prevTimestamp, layerTwo.mLastRx, layerTwo.mLastTx);
		WfUxtNetwork network = GetOrCreateNetwork(layerTwo);// pass the network's latest measurement 
		network.OnTraffic(newTraffTimestamp, rxCounter, txCounter, layerTwo.mTrafficTimestamp, layerTwo.mLastRx, layerTwo.mLastTx);
	}
	
	/**
	 * Unlike connect and disconnect, an RSSI change only updates a network already in the map; for
	 * an unknown network the reading is logged and dropped.
	 */
	public void OnRssiChange(byte rssi, byte netProp0, int netProp1, int netProp2, int netProp3)
	{
		WfUxtNetwork network = GetNetwork(netProp0, netProp1, netProp2, netProp3);
		if (network != null)
			network.UpdateRssi(rssi);
		else
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, new StringBuilder().append("Got RSSI change on a network that was "+
						"not reported as connected: ")
					.append(netProp0).append(",").append(netProp1).append(",").append(netProp2)
					.append(",").append(netProp3));
			// TODO: what to do if that network is not in array? Maybe rssi came before we got the WIFI_CONNECTED?
		}
	}
	
	/**
	 * Creates the counter on first use, even when the operation is unsupported, and returns its
	 * value after the operation is applied.
	 */
	public long OnCustomCounterOperation(String apiKey, String counterName, TCounterOperation operation, long operand)
	{
		WfUxtCustomCounter counter = GetOrCreateCounter(apiKey, counterName);
		switch (operation)
		{
		case CCO_INCREASE:
			counter.Add(operand);
			break;
		case CCO_DECREASE:
			counter.Subtruct(operand);
			break;
		case CCO_SET:
			counter.Set(operand);
			break;
		// An unknown operation leaves the counter unchanged, but its current value is still
		// returned.
		default:
			if (WfLog.mLevel >= 1)
				WfLog.Err(module, new StringBuilder()
					.append("Unsupported counter operation: ").append(operation));
			break;		
		}
		long value = counter.GetValue();
		return value;
	}

	/**
	 * The previous sample values come from the caller, and the app record is created on its first
	 * sample.
	 */
	public void OnAppSample(int appId, long currTimestamp, long currRx, long currTx, long prevTimestamp, long prevRx, long prevTx)
	{
		WfUxtApp app = GetOrCreateApp(appId);
		app.OnTraffic(currTimestamp, currRx, currTx, prevTimestamp, prevRx, prevTx);
	}
	
	/**
	 * roomSize is treated as the end position of usable space in buf, so the free room is roomSize
	 * - offset; returns the number of bytes written.
	 */
	public int SerializeNonDynamicData(byte[] buf, int offset, int roomSize)  throws IOException
	{
		int size = SerializationSize(); 
		if (roomSize - offset < size)
		{
			throw new IOException("WfUxtPixel: Serialization buffer is too small");
		}
		return SerialializeWithoutCheckingSize(buf, offset, roomSize);
	}
	
	/**
	 * Opens either the screen-on or the screen-off interval at the current time, and opens the
	 * unlocked interval only when the screen is on and unlocked; earlier open timestamps are
	 * overwritten without being added to the totals.
	 */
	public void OnEntry(TScreenState screenState, TScreenLock screenLockState)
	{
		if (WfLog.mLevel >= 5)
			WfLog.Noise(module, PixelLog(new StringBuilder("entry")
				.append(" ").append(screenState)
				.append(", ").append(screenLockState)));
		long now = Now();
		mIsScreenUnlocked = (screenLockState == TScreenLock.SLK_SCREEN_UNLOCKED);
		if (screenState == TScreenState.SST_SCREEN_ON)
		{
			mScreenOnTimestamp =  now;
			mScreenOffTimestamp = 0;
			if (mIsScreenUnlocked)
				mUserPresentTimestamp = now;
			else
				mUserPresentTimestamp = 0;
		}
		else
		{
			mScreenOnTimestamp =  0;
			mScreenOffTimestamp = now;
			mUserPresentTimestamp = 0;
		}
	}
	
	/**
	 * Closes whichever intervals are open and adds their lengths to the totals; e.g. entry at 1000
	 * with the screen on and unlocked, then exit at 4000, adds 3000 to both the screen-on and
	 * user-present totals.
	 */
	public void OnExit()
	{
		if (mScreenOnTimestamp > 0)
		{
			long now = Now();
			mTotalScreenOnMillis += now - mScreenOnTimestamp;
			mScreenOnTimestamp = 0;
			if (mIsScreenUnlocked)
			{
				mTotalUserPresentMillis += now - mUserPresentTimestamp;
				mUserPresentTimestamp = 0;
			}
		}
		if (mScreenOffTimestamp > 0)
		{
			mTotalScreenOffMillis += Now() - mScreenOffTimestamp;
			mScreenOffTimestamp = 0;
		}
		if (mUserPresentTimestamp > 0)
		{
			// technically speaking, screen should be on if device is unlocked. But it's a dynamic system, and we may receive several SCREEN_ON/SCREEN_OFF msgs
			// within a single time interval, so we count unlocked time, not only when screen is on 
			mTotalUserPresentMillis += Now() - mUserPresentTimestamp;
			mUserPresentTimestamp = 0;
		}
		if (WfLog.mLevel >= 5)
			WfLog.Noise(module, PixelLog(new StringBuilder("exit")
				.append(", on=").append(mTotalScreenOnMillis)
				.append(", off=").append(mTotalScreenOffMillis)
				.append(", unlock=").append(mTotalUserPresentMillis)
				));
	}
	
	/**
	 * Turning on closes any open off interval, starts on time and restarts unlocked time if
	 * unlocked; turning off does the reverse. E.g. on at 1000 while unlocked, then off at 4000:
	 * screen-on total +3000, user-present +3000, and the off interval starts at 4000.
	 */
	public void OnScreenState(TScreenState newState)
	{
		long now = Now();
		if (newState == TScreenState.SST_SCREEN_ON)
		{
			mScreenOnTimestamp = now;
			if (mScreenOffTimestamp > 0)
				mTotalScreenOffMillis += now - mScreenOffTimestamp;
			mScreenOffTimestamp = 0;
			if (mIsScreenUnlocked)
				mUserPresentTimestamp = now;
			else
				mUserPresentTimestamp = 0;
		}
		else
		{
			mScreenOffTimestamp = now;
			if (mScreenOnTimestamp > 0)
				mTotalScreenOnMillis += now - mScreenOnTimestamp;
			mScreenOnTimestamp = 0;
			if (mIsScreenUnlocked && mUserPresentTimestamp > 0)
			{
				mTotalUserPresentMillis += now - mUserPresentTimestamp;
				mUserPresentTimestamp = 0;
			}
		}
			
		if (WfLog.mLevel >= 5)
			WfLog.Noise(module, PixelLog(new StringBuilder("screen state")
				.append(" ").append(newState)
				.append(", on=").append(mTotalScreenOnMillis)
				.append(", off=").append(mTotalScreenOffMillis)
				.append(", unlock=").append(mTotalUserPresentMillis)
				));
	}

	/**
	 * Unlocked time runs only while the screen is on: locking closes an open unlocked interval,
	 * and unlocking while the screen is off starts nothing.
	 */
	public void OnScreenLock(TScreenLock screenLockState)
	{
		long now = Now();
		mIsScreenUnlocked = (screenLockState == TScreenLock.SLK_SCREEN_UNLOCKED);
		boolean isScreenOn = (mScreenOnTimestamp > 0);
		if (mIsScreenUnlocked)
		{
			if (isScreenOn)
				mUserPresentTimestamp = now;
			else
				mUserPresentTimestamp = 0;
		}
		else
		{
			if (isScreenOn && mUserPresentTimestamp > 0)
				mTotalUserPresentMillis += now - mUserPresentTimestamp;
			mUserPresentTimestamp = 0;
		}
			
		if (WfLog.mLevel >= 5)
			WfLog.Noise(module, PixelLog(new StringBuilder("screen lock")
				.append(" ").append(screenLockState)
				.append(", unlock=").append(mTotalUserPresentMillis)
				));
	}

	/**
	 * Writes twelve int fields through WfFileFormat.SerializeInt32, then three count bytes, all
	 * positioned by mOffset; only the map sizes are written, not their entries.
	 */
	private int SerialializeWithoutCheckingSize(byte[] buf, int offset, int roomSize)
	{
		mOffset = offset;
		int avgRx = (int)mThroughput.WAvgRxThrpt();
		int avgTx = (int)mThroughput.WAvgTxThrpt();
		int maxRx = (int)mThroughput.MaxRxThrpt();
		int maxTx = (int)mThroughput.MaxTxThrpt();
		// A debug average set through DebugOnly_SetLocAccuracyAndScreenTime takes precedence;
		// otherwise the real average is computed, which needs at least one accuracy sample.
		int accuracyAverage = (mAccuracyAvgDebug != USE_REAL_VALUE) ? mAccuracyAvgDebug : GetAccuracyAverage() ;
		int numCustomCounters = mCustomCounters.size();
		int numNetworks = mNetworks.size();
		int numApps = mApps.size();
		SerializeInt32(buf, mLatIndex);
		SerializeInt32(buf, mLonIndex);
		SerializeInt32(buf, mAccuracyBest);
		SerializeInt32(buf, mAccuracyWorse);
		SerializeInt32(buf, accuracyAverage);
		SerializeInt32(buf, avgRx);
		SerializeInt32(buf, avgTx);
		SerializeInt32(buf, maxRx);
		SerializeInt32(buf, maxTx);
		// send it in seconds
		SerializeInt32(buf, (int)(mTotalScreenOnMillis / 1000)); // TODO: we probably should send in millis
		SerializeInt32(buf, (int)(mTotalUserPresentMillis / 1000)); // TODO: we probably should send in millis
		// As with the two fields above, integer division drops partial seconds, so 2999 ms is
		// written as 2.
		SerializeInt32(buf, (int)(mTotalScreenOffMillis / 1000));
		// counters
		SerializeInt8(buf, (byte)numCustomCounters);
		SerializeInt8(buf, (byte)numNetworks);
		SerializeInt8(buf, (byte)numApps);
		// Bytes written since the starting offset.
		return mOffset - offset; 
	}
	
	/**
	 * Overwrites the accuracy extremes, the debug average and the screen totals directly, so
	 * serialization writes the given values.
	 */
	public void DebugOnly_SetLocAccuracyAndScreenTime(int minLocationAccuracy,
			int maxLocationAccuracy, int avgLocationAccuracy, long screenOnMillis,
			long screenOffMillis, long userPresentMillis)
	{
		mAccuracyBest = maxLocationAccuracy;
		mAccuracyWorse = minLocationAccuracy;
		mAccuracyAvgDebug = avgLocationAccuracy;
		mTotalScreenOnMillis = screenOnMillis;
		mTotalScreenOffMillis = screenOffMillis;
		mTotalUserPresentMillis = userPresentMillis;
	}

	/**
	 * Measures the size once by serializing a throwaway pixel into a 512-byte buffer; the dummy
	 * gets one accuracy sample so that GetAccuracyAverage does not divide by zero.
	 */
	public static int SerializationSize()
	{
		if (mSerializationSize == 0)
		{
			WfUxtPixel dummy = WfUxtPixel.Create(0, 0);
			dummy.OnAccuracyMeters(0);
			// TODO: create test with more network and apps, to get a bigger size
			WfByteArray buf = WfByteArray.Create(512);
			byte[] bufArray = buf.GetArray();
			int bufLen = buf.GetLength();
			mSerializationSize = dummy.SerialializeWithoutCheckingSize(bufArray, 0, bufLen);
		}
		return mSerializationSize;
	}
	
	public void DebugOnly_AddCustomCounter(WfUxtCustomCounter counter)
	{
		mCustomCounters.put(counter, counter);
	}
	
	public void DebugOnly_SetThroughput(ThroughputCalculator thrpt)
	{
		mThroughput = thrpt;
	}

	public void DebugOnly_AddNetwork(WfUxtNetwork network)
	{
		mNetworks.put(network, network);
	}
	
	public void DebugOnly_AddApplication(WfUxtApp app)
	{
		mApps.put(app, app);
	}
	
	/**
	 * Each getter returns the live map, so changes made by callers change this pixel's state.
	 */
	public HashMap<WfUxtCustomCounter, WfUxtCustomCounter> GetCustomCounters()
	{
		return mCustomCounters;
	}

	public HashMap<WfUxtNetwork, WfUxtNetwork> GetNetworks()
	{
		return mNetworks;
	}
	
	public HashMap<WfUxtApp, WfUxtApp> GetApps()
	{
		return mApps;
	}

	/**
	 * Looks up by the four id fields of layer2; a new network is built from the rssi and all
	 * properties only when none is found, so an existing record keeps its original properties.
	 */
	private WfUxtNetwork GetOrCreateNetwork(WfUxtLayerTwo layer2)
	{
		byte rssi = layer2.mLastRssi;
		byte netProp0 = layer2.mNetId0;
		int netProp1 = layer2.mNetId1;
		int netProp2 = layer2.mNetId2;
		int netProp3 = layer2.mNetId3;
		WfUxtNetwork network = GetNetwork(netProp0, netProp1, netProp2, netProp3);
		if (network == null)
		{
			network = WfUxtNetwork.Create(rssi, netProp0, netProp1, netProp2, netProp3,
					layer2.mNetProp4, layer2.mNetProp5, layer2.mNetProp6, layer2.mNetProp7, layer2.mNetProp8);
			mNetworks.put(network, network);
		}
		return network;
	}
	
	/**
	 * Returns null when no stored network matches the probe key.
	 */
	private WfUxtNetwork GetNetwork(byte netProp0, int netProp1, int netProp2, int netProp3)
	{
		mNetworkKey.SetId(netProp0, netProp1, netProp2, netProp3);
		WfUxtNetwork network = mNetworks.get(mNetworkKey);
		return network;
	}

	/**
	 * Same probe-key pattern as GetNetwork, keyed by apiKey and counterName.
	 */
	private WfUxtCustomCounter GetOrCreateCounter(String apiKey, String counterName)
	{
		mCustomCounterKey.SetId(apiKey, counterName);
		WfUxtCustomCounter counter = mCustomCounters.get(mCustomCounterKey);
		if (counter == null)
		{
			counter = WfUxtCustomCounter.Create(apiKey, counterName, 0);
			mCustomCounters.put(counter, counter);
		}
		return counter;
	}

	private WfUxtApp GetOrCreateApp(int appId)
	{
		mAppKey.SetId(appId);
		WfUxtApp app = mApps.get(mAppKey);
		if (app == null)
		{
			app = WfUxtApp.Create(appId);
			mApps.put(app, app);
		}
		return app;
	}
	
	/**
	 * WfFileFormat.SerializeInt32 returns the next free offset, which becomes the new cursor.
	 */
	private void SerializeInt32(byte[] buf, int value)
	{
		mOffset = WfFileFormat.SerializeInt32(value, buf, mOffset);
	}
	
	/**
	 * Writes one byte and advances the cursor by one.
	 */
	private void SerializeInt8(byte[] buf, byte value)
	{
		buf[mOffset++] = value;
	}

	private String PixelLog(StringBuilder sb)
	{
		return PixelLog(sb.toString());
	}
	
	/**
	 * Prefixes log text with the pixel's indices, e.g. "Pixel Report 2,3: exit".
	 */
	private String PixelLog(String text)
	{
		StringBuilder sb = new StringBuilder("Pixel Report ");
		sb.append(mLatIndex).append(",").append(mLonIndex).append(": ")
			.append(text);
		return sb.toString();
	}

	/**
	 * All interval starts and ends read the global time factory's local clock.
	 */
	private static long Now()
	{
		TimeFactoryItf timer = TimeGlobals.GetFactory();
		return timer.LocalTime();
	}
}
