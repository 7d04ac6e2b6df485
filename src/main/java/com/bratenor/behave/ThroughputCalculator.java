/*
 * Accumulates receive and transmit throughput statistics from successive pairs of cumulative
 * counter samples, keeping a peak rate per direction and a byte-weighted average rate. Callers
 * reset with StartMeasuringThroughput or ClearThroughput, pass each new sample together with the
 * previous one to SetThroughput, add elapsed periods through AddDuration, and then read the peak,
 * weighted-average, byte-total and duration getters. ToFile and FromFile use the same field order,
 * so a restored instance resumes from exactly the saved accumulators.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;

import java.io.IOException;

public class ThroughputCalculator implements WfUnknownItf {
	/**
	 * With byte counts and millisecond intervals, multiplying by 8000 gives bits per second: 1000
	 * bytes over 500 ms gives 1000 * 8000 / 500 = 16000.
	 */
	private static final long SEC_TO_MILLISEC_AND_BYTE_TO_BIT_FACTOR = 1000 * 8;

	private final static String module = "BehaviorMgr";
	
	private long mMaxRxThrpt; 
	private long mMaxTxThrpt; 
	private long mDeltaRxSum;
	private long mDeltaTxSum;
	/**
	 * Divided by mDeltaRxSum, this gives the average rate weighted by bytes, so intervals that
	 * moved more data count for more.
	 */
	private long mRxThptProductSum; // sum of (thrpt * rx delta)
	private long mTxThptProductSum; 
		
	/**
	 * Changed only by AddDuration and the reset, load and test paths; SetThroughput never touches
	 * it.
	 */
	private long mDuration;	

	public static ThroughputCalculator Create () { 
		ThroughputCalculator self = new ThroughputCalculator (); 
		return self;
	}
	
	/* this method is internal for tests */
	public static ThroughputCalculator CreateForTests (long i_MaxRxThrpt, long i_MaxTxThrpt, long i_RxThptProductSum, long i_TxThptProductSum) {
		// Delta sums of 1 make each weighted average equal its product sum, e.g. WAvgRxThrpt
		// returns i_RxThptProductSum / 1.
		ThroughputCalculator self = Create ();
		self.mMaxRxThrpt = i_MaxRxThrpt;
		self.mMaxTxThrpt = i_MaxTxThrpt;
		self.mRxThptProductSum = i_RxThptProductSum;
		self.mTxThptProductSum = i_TxThptProductSum;
		self.mDeltaRxSum = 1;
		self.mDeltaTxSum = 1;
		self.mDuration = 1000;
		return self;
	}

	private ThroughputCalculator() {		
	}

	/**
	 * With the delta sums at zero, both WAvg getters return 0 until a positive delta is recorded.
	 */
	public void ClearThroughput () {
		mMaxRxThrpt = 0; 
		mMaxTxThrpt = 0; 
		mDeltaRxSum = 0;
		mDeltaTxSum = 0;
		mRxThptProductSum = 0; 
		mTxThptProductSum = 0;
		mDuration = 0;
		if (WfLog.mLevel >= 5) WfLog.Noise(module, "ClearThroughput");
	}
	
	/**
	 * Seven 64-bit values are written in a fixed order that FromFile reads back; reordering one
	 * method without the other scrambles the restored state.
	 */
	public void ToFile (WfBinFileWriter o_out) throws IOException {
		if (WfLog.mLevel >= 5) WfLog.Noise(module, "ThroughputCalculator.ToFile: mMaxRxThrpt=" + mMaxRxThrpt + ", mDeltaRxSum=" + mDeltaRxSum + ", mRxThptProductSum=" + mRxThptProductSum);
		o_out.WriteInt64(mMaxRxThrpt);
		o_out.WriteInt64(mMaxTxThrpt);
		o_out.WriteInt64(mDeltaRxSum);
		o_out.WriteInt64(mDeltaTxSum);
		o_out.WriteInt64(mRxThptProductSum);
		o_out.WriteInt64(mTxThptProductSum);
		o_out.WriteInt64(mDuration);
	}	

	public void FromFile (WfBinFileReader i_in) throws IOException {
		mMaxRxThrpt 		= i_in.ReadInt64();
		mMaxTxThrpt 		= i_in.ReadInt64();
		mDeltaRxSum 		= i_in.ReadInt64();
		mDeltaTxSum 		= i_in.ReadInt64();
		mRxThptProductSum 	= i_in.ReadInt64();
		mTxThptProductSum 	= i_in.ReadInt64();
		mDuration 			= i_in.ReadInt64();
	}

	public void StartMeasuringThroughput () {
		ClearThroughput ();
	}
	
	/** sets throughput stats from consecutive traffic data points. Last point received from currTime,currRx,currTx. 
	 previous point recieved from prevTime,prevRx, prevTx. **/
	public void SetThroughput (long currTime, long currRx, long currTx, long prevTime, long prevRx, long prevTx) {
		// A prevTime of zero or less means there is no earlier sample, so nothing is accumulated.
		// Equal timestamps are skipped, which avoids dividing by zero, and a backwards pair only
		// logs a warning.
		if (WfLog.mLevel >= 5) WfLog.Noise(module, "SetTotalAndThroughput: currTime=" + currTime + ",currRx=" + currRx + ",currTx=" + currTx + ",prevTime=" + prevTime + ",prevRx=" + prevRx + ",prevTx=" + prevTx);
		// need to have at least 2 data points to compute delta
		
		if (prevTime > 0) {
			long deltaT = currTime - prevTime;
			if (WfLog.mLevel >= 5) WfLog.Noise(module, "SetTotalAndThroughput: deltaT=" + deltaT);
			if (deltaT > 0) {
				long deltaRx = currRx - prevRx;
				long deltaTx = currTx - prevTx;
				
				if (WfLog.mLevel >= 5) WfLog.Noise(module, "SetTotalAndThroughput: deltaRx=" + deltaRx + ", deltaTx=" + deltaTx + ", deltaT=" + deltaT);
				// Only a counter that grew is counted; a delta that is zero or negative leaves the
				// rx statistics unchanged.
				if (deltaRx > 0) {
					// Integer division truncates: 100 bytes over 3 ms gives 800000 / 3 = 266666.
					long rxThrpt = deltaRx * SEC_TO_MILLISEC_AND_BYTE_TO_BIT_FACTOR / deltaT;
					if (rxThrpt > mMaxRxThrpt) { 
						mMaxRxThrpt = rxThrpt; 
					}
					// account for increase in rx-thrpt for the measured interval
					mDeltaRxSum += deltaRx;
					// Intervals of 1000 bytes at 16000 and 3000 bytes at 8000 give a product sum
					// of 40,000,000 over 4000 bytes, so the weighted average is 10000.
					mRxThptProductSum += rxThrpt * deltaRx;
					if (WfLog.mLevel >= 5) WfLog.Noise(module, "SetTotalAndThroughput: mMaxRxThrpt=" + mMaxRxThrpt + ", mDeltaRxSum=" + mDeltaRxSum + ", mRxThptProductSum=" + mRxThptProductSum);
				}
				
				// Mirrors the rx branch for the transmit counters.
				if (deltaTx > 0) {
					long txThrpt = (deltaTx * SEC_TO_MILLISEC_AND_BYTE_TO_BIT_FACTOR) / deltaT;
					if (txThrpt > mMaxTxThrpt) { 
						mMaxTxThrpt = txThrpt; 
					}
					// account for increase in tx-thrpt for the measured interval
					mDeltaTxSum += deltaTx;
					mTxThptProductSum += txThrpt * deltaTx;
					if (WfLog.mLevel >= 5) WfLog.Noise(module, "SetTotalAndThroughput: mMaxTxThrpt=" + mMaxTxThrpt + ", mDeltaTxSum=" + mDeltaTxSum + ", mTxThptProductSum=" + mTxThptProductSum);
				}
			} else if (deltaT < 0) {
				if (WfLog.mLevel >= 2) WfLog.Warn(module, "Decreasing sequence of traffic notifiactions timestamps: 1. " + prevTime + ", 2. " + currTime);
			}
		}
	}

	public long MaxRxThrpt() { 
		if (WfLog.mLevel >= 5) WfLog.Noise(module, "MaxRxThrpt: mMaxRxThrpt=" + mMaxRxThrpt);
		return mMaxRxThrpt; 
	}

	public long MaxTxThrpt() { 
		if (WfLog.mLevel >= 5) WfLog.Noise(module, "MaxTxThrpt: mMaxTxThrpt=" + mMaxTxThrpt);
		return mMaxTxThrpt; 
	}
	
	/**
	 * Returns 0 before any positive rx delta has been recorded, which avoids dividing by zero.
	 */
	public long WAvgRxThrpt() {
		long avg = 0;
		if (WfLog.mLevel >= 5) WfLog.Noise(module, "WAvgRxThrpt: mDeltaRxSum=" + mDeltaRxSum + ", mRxThptProductSum=" + mRxThptProductSum);
		if (mDeltaRxSum != 0) {
			if (WfLog.mLevel >= 5) WfLog.Noise(module, "WAvgRxThrpt: mRxThptProductSum / mDeltaRxSum=" + mRxThptProductSum / mDeltaRxSum);
			avg = mRxThptProductSum / mDeltaRxSum;
		}
		return avg;
	}

	/**
	 * Returns 0 before any positive tx delta has been recorded.
	 */
	public long WAvgTxThrpt() {
		long avg = 0;
		if (WfLog.mLevel >= 5) WfLog.Noise(module, "WAvgTxThrpt: mDeltaTxSum=" + mDeltaTxSum + ", mTxThptProductSum=" + mTxThptProductSum);
		if (mDeltaTxSum != 0) {
			if (WfLog.mLevel >= 5) WfLog.Noise(module, "WAvgTxThrpt: mTxThptProductSum / mDeltaTxSum=" + mTxThptProductSum / mDeltaTxSum);
			avg = mTxThptProductSum / mDeltaTxSum;
		}
		return avg;
	}

	public void AddDuration (long i_Period) { 
		if (WfLog.mLevel >= 5) WfLog.Noise(module, "AddDuration: " + i_Period);
		// The period is added unchecked, so a negative period lowers the total.
		mDuration += i_Period; 
	}
		
	public long Duration () { 
		if (WfLog.mLevel >= 5) WfLog.Noise(module, "Duration: " + mDuration);
		return mDuration; 
	}
	
	/**
	 * Returns the bytes summed from positive deltas only, not the raw counter.
	 */
	public long Rx() { 
		if (WfLog.mLevel >= 5) WfLog.Noise(module, "Rx: " + mDeltaRxSum);
		return mDeltaRxSum; 
	}
	
	public long Tx() { 
		if (WfLog.mLevel >= 5) WfLog.Noise(module, "Tx: " + mDeltaTxSum);
		return mDeltaTxSum; 
	}
}
