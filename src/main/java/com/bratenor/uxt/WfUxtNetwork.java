/*
 * Keeps one network's identity, traffic counters, connection time and smoothed signal strength,
 * and writes them as a single flat binary record. Create attaches a fresh throughput calculator,
 * while CreateForTest injects a calculator together with starting counters. OnConnected and
 * OnDisconnected bracket sessions whose lengths add up in milliseconds, and OnTraffic feeds both
 * the calculator and the byte totals. Serialize first fills a static size cache by serializing a
 * zeroed instance, then checks for room before writing; every write moves the shared mOffset
 * cursor. Equality and hashing look only at the four id fields.
 */
package com.bratenor.uxt;

import com.bratenor.behave.ThroughputCalculator;
import com.bratenor.file.WfFileFormat;
import com.bratenor.lang.WfByteArray;
import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

public class WfUxtNetwork implements WfUnknownItf
{
	public static WfUxtNetwork Create(byte rssi,byte id0,int id1,int id2,int id3,
			  byte prop4,byte prop5,byte prop6,byte prop7,byte prop8)
	{
		WfUxtNetwork self=new WfUxtNetwork(rssi,id0,id1,id2,id3,
									  prop4,prop5,prop6,prop7,prop8);
		self.Construct();
		return self;
	}
	
	/**
	 * Construct is skipped, so the supplied calculator is the one used, and it must be non-null
	 * for OnTraffic and serialization to work. Seconds are widened with a long multiply, so 3
	 * becomes 3000 ms.
	 */
	public static WfUxtNetwork CreateForTest(byte rssi,byte dummy,int id1,int id2,int id3,
			  byte prop4,byte prop5,byte prop6,byte prop7,byte prop8,
			  long rx,long tx,ThroughputCalculator thrpt,int TotalSecondsConnected)
	{
		WfUxtNetwork self=new WfUxtNetwork(rssi,dummy,id1,id2,id3,
								      prop4,prop5,prop6,prop7,prop8);
		self.mThroughput = thrpt;
		self.mRx = rx;
		self.mTx = tx;
		self.mTotalMilliConnected = 1000L*TotalSecondsConnected;
		return self;
	}

	//public
	public void SetAvgRssi(byte rssi)
	{
		mAvgRssi = rssi;
	}
	
	public void OnConnected(long timestamp)
	{
        mConnectedTimestamp = timestamp;
	}
	
	public void OnDisconnected(long timestamp)
	{
        // A zero timestamp means no session is open, so a disconnect without a prior connect adds
        // nothing. For example, connect at 1000 and disconnect at 6500 adds 5500 ms, and resetting
        // to zero stops a repeated disconnect from counting twice.
        if (mConnectedTimestamp > 0)
        {
        	mTotalMilliConnected += (timestamp-mConnectedTimestamp);
        	mConnectedTimestamp = 0;
        }
	}

	private int TotalConnectedSeconds()
	{
		// Integer division drops partial seconds, so 5500 ms reports 5.
		return (int)(mTotalMilliConnected / 1000L);
	}

	/**
	 * The arguments are cumulative counter readings now and at the previous sample. Only their
	 * difference is added to the totals, while the calculator receives the raw pairs.
	 */
	public void OnTraffic(long time,long thisRx,long thisTx,long prevTime,long prevRx,long prevTx)
	{
		mThroughput.SetThroughput(time,thisRx,thisTx,prevTime,prevRx,prevTx);
		mRx += thisRx-prevRx;
		mTx += thisTx-prevTx;
	}
	
	public final ThroughputCalculator GetThroughput()
	{
		return mThroughput;
	}
	
	public long GetRx() { return mRx; }
	public long GetTx() { return mTx; }

	public void SetId(byte id0,int id1,int id2,int id3)
	{
		mNetId0 = id0;
		mNetId1 = id1;
		mNetId2 = id2;
		mNetId3 = id3;
	}

	public static int SerializationSize()
	{
        // Zero means not yet measured. The size is found once by serializing a zeroed instance
        // into a 512-byte scratch buffer and is shared by every instance, so the record length
        // must not depend on field values.
        if (mSerializationSize == 0)
        {
        	WfUxtNetwork network = WfUxtNetwork.Create( (byte)0, (byte)0,0,0,0, 
        										  (byte)0,(byte)0,(byte)0,(byte)0,(byte)0 ); 
            WfByteArray arrObj = WfByteArray.Create(512);
            byte[] arr = arrObj.GetArray();
            int len = arrObj.GetLength();
            int size = network.SerialialeWithoutCheckingSize(arr, 0, len);
            mSerializationSize = size;
        }
        return mSerializationSize;
	}
	
	public int Serialize(byte[] pArray, int offset, int len) throws IOException
	{
		// Called only so that mSerializationSize is filled before the room check reads it.
		SerializationSize();
        // Throws instead of writing a partial record when fewer than mSerializationSize bytes lie
        // between offset and len.
        if (len - offset < mSerializationSize)
        {
			throw new IOException("WfUxtNetwork: Serialization buffer is too small");
        }
        
        int nSize = SerialialeWithoutCheckingSize(pArray, offset, len);
		return nSize;
    }

	public void UpdateRssi(byte rssi)
	{
		// Exponential smoothing keeps 90% of the old average; for example, average -60 and sample
		// -70 give about -61.0, which the byte cast truncates toward zero to -61.
		mAvgRssi = (byte)(AVG_FACTOR*mAvgRssi+(1-AVG_FACTOR)*rssi);
	}

	public String toString()
	{
	    String res;
	    res  = "(";
	    res += String.valueOf(mNetId0)+",";
	    res += String.valueOf(mNetId1)+",";
	    res += String.valueOf(mNetId2)+",";
	    res += String.valueOf(mNetId3)+")";
		res += "-("+String.valueOf(mNetProp4)+",";
		res += String.valueOf(mNetProp5)+",";
		res += String.valueOf(mNetProp6)+",";
		res += String.valueOf(mNetProp7)+",";
		res += String.valueOf(mNetProp8)+")";
		res += ", rssi="+String.valueOf(mAvgRssi);
		res += ",conn="+TotalConnectedSeconds();
		res += ",rx="+mRx;
		res += ",tx="+mTx;
	    return res;
	}
	
	@Override
	public int hashCode()
	{
	    final int prime = 31;
	    int result = 1;
	    // Only the four ids feed the hash, matching equals, so networks that differ only in
	    // properties, rssi or counters are equal and hash alike.
	    result = prime * result + mNetId0;
	    result = prime * result + mNetId1;
	    result = prime * result + mNetId2;
	    result = prime * result + mNetId3;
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
	    WfUxtNetwork other = (WfUxtNetwork) obj;
	    if (mNetId0 != other.mNetId0)
	        return false;
	    if (mNetId1 != other.mNetId1)
	        return false;
	    if (mNetId2 != other.mNetId2)
	        return false;
	    if (mNetId3 != other.mNetId3)
	        return false;
	    return true;
	}

	//private
    private void Construct()
	{
        mThroughput = ThroughputCalculator.Create();
	}
	
	private WfUxtNetwork(byte rssi,byte id0,int id1,int id2,int id3,
						 byte prop4,byte prop5,byte prop6,byte prop7,byte prop8)
	{
		mAvgRssi = rssi;
		mNetId0 = id0;
		mNetId1 = id1;
		mNetId2 = id2;
		mNetId3 = id3;
		mNetProp4 = prop4;
		mNetProp5 = prop5;
		mNetProp6 = prop6;
		mNetProp7 = prop7;
		mNetProp8 = prop8;
	}

	/**
	 * Fields are written in a fixed order that forms the record layout, so reordering or adding a
	 * write changes both the format and the cached size.
	 */
	private int SerialialeWithoutCheckingSize(byte[] pArray, int offset, int len)
	{
		mOffset = offset;

	    // Throughput values are truncated to int before being written as 32-bit fields.
	    int avgRx = (int)mThroughput.WAvgRxThrpt();
	    int avgTx = (int)mThroughput.WAvgTxThrpt();
	    int maxRx = (int)mThroughput.MaxRxThrpt();
	    int maxTx = (int)mThroughput.MaxTxThrpt();
		
	    SerializeInt8(pArray,mNetId0);
	    SerializeInt32(pArray,mNetId1);
	    SerializeInt32(pArray,mNetId2);
	    SerializeInt32(pArray,mNetId3);
	    SerializeInt8(pArray,mNetProp4);
	    SerializeInt8(pArray,mNetProp5);
	    SerializeInt8(pArray,mNetProp6);
	    SerializeInt8(pArray,mNetProp7);
	    SerializeInt8(pArray,mNetProp8);
	    SerializeInt64(pArray,mRx);
	    SerializeInt64(pArray,mTx);
	    SerializeInt32(pArray,avgRx);
	    SerializeInt32(pArray,avgTx);
	    SerializeInt32(pArray,maxRx);
	    SerializeInt32(pArray,maxTx);
	    SerializeInt8(pArray,mAvgRssi);
	    // A constant zero byte holds its slot in the layout.
	    SerializeInt8(pArray,(byte)0);
		SerializeInt32(pArray,TotalConnectedSeconds());
		
	    // -- mem size 
	    int nUsed = mOffset-offset;

	    // The cursor's distance from the starting offset is the number of bytes written.
	    return nUsed; 
	}
	
	private void SerializeInt64(byte[] pArray, long val)
	{
	    // WfFileFormat returns the offset after its write, which becomes the new cursor.
	    mOffset = WfFileFormat.SerializeInt64(val,pArray,mOffset);
	}

	private void SerializeInt32(byte[] pArray, int  val)
	{
	    mOffset = WfFileFormat.SerializeInt32(val,pArray,mOffset);
	}

	private void SerializeInt8(byte[] pArray, byte val)
	{
		// Single bytes are stored directly, and the cursor advances by one.
		pArray[mOffset++] = val;
	}
	//data
	private byte mNetId0;
	private int mNetId1;
    private int mNetId2;
    private int mNetId3;
    private byte mNetProp4;
    private byte mNetProp5;
    private byte mNetProp6;
    private byte mNetProp7;
    private byte mNetProp8;
    private ThroughputCalculator mThroughput;
	private byte mAvgRssi;
	private long mRx;
	private long mTx;
	/**
	 * Write cursor, meaningful only during a serialization pass.
	 */
	private int mOffset;
	
	/**
	 * Start time of the open session, or zero when none is open.
	 */
	private long mConnectedTimestamp; 
	private long mTotalMilliConnected;

	/**
	 * Shared by all instances, and zero until SerializationSize measures it.
	 */
	private static int mSerializationSize = 0;
	
	private final static double AVG_FACTOR = 0.9;
};
