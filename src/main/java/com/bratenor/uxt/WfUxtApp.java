/*
 * Keeps per-application traffic keyed by an int id hash: each OnTraffic sample adds the rx/tx
 * deltas to running totals and is passed to a ThroughputCalculator. Serialize writes a fixed
 * record of the id, both totals and four throughput values, in that order, through a cursor field
 * that the private write helpers advance. The record length is measured once by serializing a
 * dummy instance and is cached in a static field shared by all instances. Equality and hashing use
 * only the id hash, so two records for the same application compare equal whatever their traffic.
 */
package com.bratenor.uxt;

import com.bratenor.behave.ThroughputCalculator;
import com.bratenor.file.WfFileFormat;
import com.bratenor.lang.WfByteArray;
import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

public class WfUxtApp implements WfUnknownItf
{
	private int mAppIdHash;
	private long mRx;
	private long mTx;
	private ThroughputCalculator mThroughput;
	/**
	 * Write cursor; reset to the start offset at the beginning of each serialization and moved
	 * forward by every SerializeInt32/SerializeInt64 call.
	 */
	private int mOffset;

	/**
	 * Cached record length in bytes; 0 means it has not been measured yet.
	 */
	private static int mSerializationSize;

	public static WfUxtApp Create(int appIdHash)
	{
		WfUxtApp self = new WfUxtApp(appIdHash);
		self.Construct();
		return self;
	}

	/**
	 * Skips Construct and uses the caller's calculator, so the returned object depends on the
	 * throughput passed in.
	 */
	public static WfUxtApp CreateForTest(int appIdHash, long rx, long tx, ThroughputCalculator throughput)
	{
		WfUxtApp self = new WfUxtApp();

		self.mAppIdHash = appIdHash;
		self.mRx = rx;
		self.mTx = tx;
		self.mThroughput = throughput;

		return self;
	}

	static
	{
		mSerializationSize = 0;
	}

	private WfUxtApp(int appIdHash)
	{
		mAppIdHash = appIdHash;
	}

	private WfUxtApp()
	{

	}

	/**
	 * Kept apart from the constructor; Create calls it so that mThroughput exists before OnTraffic
	 * or serialization read it.
	 */
	private void Construct()
	{
		mThroughput = ThroughputCalculator.Create();
	}

	public void OnTraffic(long currTime, long currRx, long currTx, long prevTime, long prevRx, long prevTx)
	{
		mThroughput.SetThroughput(currTime, currRx, currTx, prevTime, prevRx, prevTx);

		// Totals grow by the difference of the two samples: prevRx 1000 and currRx 1500 add 500;
		// if currRx is below prevRx the delta is negative and the total drops.
		mRx += (currRx - prevRx);
		mTx += (currTx - prevTx);
	}

	public final ThroughputCalculator GetThroughput()
	{
		return mThroughput;
	}

	public long GetRx()
	{
		return mRx;
	}

	public long GetTx()
	{
		return mTx;
	}

	public int Serialize(byte[] buff, int offset, int buffLen) throws IOException
	{
		// Measures the cached size first, otherwise the very first call would compare against 0;
		// with buffLen 100 and offset 80 only 20 bytes remain, and the call throws if the record
		// needs more.
		SerializationSize();
		if (buffLen - offset < mSerializationSize)
		{
			throw new IOException("WfUxtApp: Serialization buffer is too small");
		}

		return SerialializeWithoutCheckingSize(buff, offset, buffLen);
	}

	private int SerialializeWithoutCheckingSize(byte[] buff, int offset, int buffLen)
	{
		mOffset = offset;

		// Cast to int because each value is written with the 32-bit writer.
		int avgRxThrpt = (int) mThroughput.WAvgRxThrpt();
		int avgTxThrpt = (int) mThroughput.WAvgTxThrpt();
		int maxRxThrpt = (int) mThroughput.MaxRxThrpt();
		int maxTxThrpt = (int) mThroughput.MaxTxThrpt();

		SerializeInt32(buff, mAppIdHash);
		SerializeInt64(buff, mRx);
		SerializeInt64(buff, mTx);
		SerializeInt32(buff, avgRxThrpt);
		SerializeInt32(buff, avgTxThrpt);
		SerializeInt32(buff, maxRxThrpt);
		SerializeInt32(buff, maxTxThrpt);

		// Bytes written equal the distance the cursor moved from the start offset.
		return mOffset - offset;
	}

	public void SetId(int appIdHash)
	{
		mAppIdHash = appIdHash;
	}

	public static int SerializationSize()
	{
		if (mSerializationSize == 0)
		{
			// Create is used rather than the bare constructor so the dummy has a throughput
			// calculator to read; the fixed layout makes its length valid for every instance.
			WfUxtApp dummy = WfUxtApp.Create(0);

			WfByteArray arr = WfByteArray.Create(512);
			byte[] buff = arr.GetArray();
			int buffLen = arr.GetLength();
			mSerializationSize = dummy.SerialializeWithoutCheckingSize(buff, 0, buffLen);
		}

		return mSerializationSize;
	}

	// Hash and Equals
	// ---------------
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Only the id contributes: id 5 gives 31 * 1 + 5 = 36.
		result = prime * result + mAppIdHash;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WfUxtApp other = (WfUxtApp) obj;
		// Traffic totals and throughput are not compared, matching hashCode.
		if (mAppIdHash != other.mAppIdHash)
			return false;
		return true;
	}

	// PRIVATE
	// -------
	private void SerializeInt32(byte[] buff, int val)
	{
		mOffset = WfFileFormat.SerializeInt32(val, buff, mOffset);
	}

	private void SerializeInt64(byte[] buff, long val)
	{
		mOffset = WfFileFormat.SerializeInt64(val, buff, mOffset);
	}
}
