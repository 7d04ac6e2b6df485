/*
 * Tracks one link-layer session: the cumulative received and sent byte totals, the part of them
 * already reported, session throughput, optional per-cell-sub-technology throughput and an average
 * latency. NotSentYet gives the difference between the total and the reported part, and
 * MarkAllAsSent moves the reported mark up to the total. SetTotalAndThroughput feeds each new
 * reading to the throughput calculators before storing it. ToFile and FromFile write and read the
 * parts in one fixed order.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TCellSubTech;

import java.io.IOException;
import java.util.HashMap;

import wefi.cl.CellSubTechData;

// this class keeps the total results since the session start
// using the Traffic objects at mAlreadyReported deltas can be calculated for any call
class LayerTwoConn implements WfUnknownItf{

	/**
	 * The flag decides whether the sub-technology calculator is started and fed; ToFile and
	 * FromFile also save and restore it.
	 */
	private LayerTwoConn(boolean a_calculateCellSubTechThroughput) {
		mCalculateCellSubTechThroughput = a_calculateCellSubTechThroughput;
	}

	public static LayerTwoConn Create(boolean a_calculateCellSubTechThroughput){
		LayerTwoConn self = new LayerTwoConn(a_calculateCellSubTechThroughput);
		return self;
	}

	public void SetTotal(long a_timestamp, Traffic a_traffic){
		SetTotal(a_timestamp, a_traffic.mRx, a_traffic.mTx);
	}
	
	public void SetTotal(long a_timestamp, long a_rx, long a_tx){
		mLastUpdate = a_timestamp;
		mTotal.mRx = a_rx;
		mTotal.mTx = a_tx;
	}
	
	// gets the inbound/outbound data so far
	public final Traffic GetTotal(){
		// Returns a new Traffic built from mTotal, so callers cannot change the stored total
		// through it.
		return new Traffic(mTotal);
	}

	
	// like get total but reduces from the current bandwidth all the bandwidth 
	// that was already reported in the past.
	public Traffic NotSentYet(){
		// For example, mTotal.mRx 5000 and mAlreadyReported.mRx 3000 give an rx of 2000; that
		// amount stays unreported until MarkAllAsSent.
		long rx = mTotal.mRx - mAlreadyReported.mRx;
		long tx = mTotal.mTx - mAlreadyReported.mTx;
		return new Traffic(rx, tx);
	}

	public void Zero(){
		mTotal.Zero();
		mAlreadyReported.Zero();
	}

	public void MarkAllAsSent(){
		mAlreadyReported.Copy(mTotal);
	}

	// use these to set/get a flag that tells the application if it's correct to calculate a 
	// throughput for this connection, or did something go wrong and throughput calculation
	// has to be ended 
	public boolean TrafficMakesSense(){
		return mTrafficMakesSense;
	}
	
	public void SetTrafficMakesSense(boolean value){
		mTrafficMakesSense = value;
	}

	public void ToFile(WfBinFileWriter a_file) throws IOException {
		mTotal.ToFile(a_file);
		mAlreadyReported.ToFile(a_file);
		a_file.WriteBoolean(mTrafficMakesSense);
		a_file.WriteBoolean(mCalculateCellSubTechThroughput);
		mSessionThroughput.ToFile(a_file);
		mCellSubtechThroughput.ToFile(a_file);
		mAverageLatency.ToFile(a_file);
	}

	public void FromFile(WfBinFileReader a_file) throws IOException {
		mTotal.FromFile(a_file);
		mAlreadyReported.FromFile(a_file);
		mTrafficMakesSense = a_file.ReadBoolean();
		// Overwrites the creation-time flag with the stored one.
		mCalculateCellSubTechThroughput = a_file.ReadBoolean();
		mSessionThroughput.FromFile(a_file);
		mCellSubtechThroughput.FromFile(a_file);
		mAverageLatency.FromFile(a_file);
	}

	

	// data members
	private boolean mTrafficMakesSense = true;
	private Traffic mTotal = new Traffic();
	private Traffic mAlreadyReported = new Traffic();
	private ThroughputCalculator mSessionThroughput = ThroughputCalculator.Create();
	private CellSubTechThroughput mCellSubtechThroughput = CellSubTechThroughput.Create();
	private LongValuesAverageCalculator mAverageLatency = LongValuesAverageCalculator.Create();
	/**
	 * Time of the last total; SetTotalAndThroughput passes it to the calculators as the start of
	 * each interval.
	 */
	private long mLastUpdate;
	private boolean mCalculateCellSubTechThroughput;
	
	public void InitTrafficAndStartMeasuringThroughput(long a_sessionStartTimeTick, Traffic a_initialTraffic){
		mSessionThroughput.StartMeasuringThroughput();
		if (mCalculateCellSubTechThroughput){
			mCellSubtechThroughput.StartMeasuringThroughput();
		}
		InitTraffic(a_sessionStartTimeTick, a_initialTraffic);
	}

	public void InitTraffic(long a_sessionStartTimeTick, Traffic a_initialTraffic){
		mLastUpdate = a_sessionStartTimeTick; 
		SetTrafficMakesSense(true);
		SetTotal(a_sessionStartTimeTick, a_initialTraffic);
		// Marking the initial totals as sent makes the first NotSentYet return zero, so traffic
		// from before the session start is never reported.
		MarkAllAsSent();
		ClearAverageLatecny();

	}

	public void ClearThroughput(){
		// Both calculators are cleared whether or not sub-technology throughput is enabled.
		mSessionThroughput.ClearThroughput();
		mCellSubtechThroughput.ClearThroughput();
	}
	
	public void SetTotalAndThroughput(long a_timestamp, long a_rx, long a_tx){
		// The calculators need the previous timestamp and totals, so they must run before SetTotal
		// replaces them.
		mSessionThroughput.SetThroughput(a_timestamp, a_rx, a_tx, mLastUpdate, mTotal.mRx, mTotal.mTx);
		if (mCalculateCellSubTechThroughput){
			mCellSubtechThroughput.SetThroughput(a_timestamp, a_rx, a_tx, mLastUpdate, mTotal.mRx, mTotal.mTx);
		}
		SetTotal(a_timestamp, a_rx, a_tx);
	}

	public long SessionMaxRxThrpt(){
		return mSessionThroughput.MaxRxThrpt();
	}
	
	public long SessionMaxTxThrpt(){
		return mSessionThroughput.MaxTxThrpt();
	}
	
	public long SessionWAvgRxThrpt(){
		return mSessionThroughput.WAvgRxThrpt();
	}

	public long SessionWAvgTxThrpt(){
		return mSessionThroughput.WAvgTxThrpt();
	}
	
	public void AddLatencyToAverage(long a_latency){
		mAverageLatency.AddValue(a_latency);
	}

	public long AverageLatency(){
		return mAverageLatency.GetAverage(); 
	}

	public void ClearAverageLatecny(){
		mAverageLatency.Clear();
	}
	
	public void SetCellSubtech(TCellSubTech a_cellSubtech, long a_timestamp){
		mCellSubtechThroughput.SetCellSubTech(a_cellSubtech, a_timestamp);
	}
	
	public void CopyResultsToCellSubTechDataMap(HashMap<Integer, CellSubTechData> a_map){
		mCellSubtechThroughput.CopyResultsToCellSubTechDataMap(a_map);
	}
	
}
