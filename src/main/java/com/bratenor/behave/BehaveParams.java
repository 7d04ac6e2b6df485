package com.bratenor.behave;

import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Persisted counters and clock samples. Every change that alters a value rewrites the whole file
 * at once.
 */
public class BehaveParams implements WfUnknownItf {

	private final static String module = "BehaveParams";
	/**
	 * Written last and checked last, so a truncated or misaligned file is rejected.
	 */
	private final static int VALIDITY_VERIFIER = 0x01020306; 
	/**
	 * Fits in an int, so the int32 written by Save reads back equal after sign extension.
	 */
	private final static long MINUS_FILE_VER = -1412628458L;
	public final static int WEIGHTED_SUM_FACTOR = 1000;
	public final static int DEFAULT_BW_CELL = 1*1000*1000;
	/**
	 * 2,500,000 bits per second. The cell default is 1,000,000.
	 */
	public final static int DEFAULT_BW_WIFI = (int) (2.500*1000*1000);

	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	private long mFileVer;
	private long mLocalMs;
	private long mGmtMs;
	private long mServerMs;
	private long mLastWeFiShutdownMs;
	private long mLastLimitExceededMs;
	private long mLastConnectionId;
	private long mAccumulatedTimeWiFi;
	private long mAccumulatedTimeCell;
	private long mSumWeightedBandwidth;
	private long mSumRxWithBandwidth;
	private Traffic mAccumulatedWiFi;
	private Traffic mAccumulatedCell;
	private String mFileName;
	private int mLastCellBandwidth;
	private String mLastCellIdWithBandwidth;

	//////////////////////////////////////////////////////////////////////////////////////////////////

	public static BehaveParams Create(String fileName){
		BehaveParams selfRef = new BehaveParams(fileName);
		// Load runs after construction so that the file name and traffic objects are already set.
		selfRef.Load();
		return selfRef;
	}
	
	private BehaveParams(String fileName){
		mFileName = fileName;
		// The traffic objects must exist before Init, which zeroes them.
		mAccumulatedWiFi = new Traffic();
		mAccumulatedCell = new Traffic();
		Init();
	}

	private void Init(){
		mLocalMs = 0;
		mGmtMs = 0;
		mServerMs = 0;
		mLastWeFiShutdownMs = 0;
		mLastLimitExceededMs = 0;
		mLastConnectionId = 0;
		mAccumulatedTimeWiFi = 0;
		mAccumulatedTimeCell = 0;
		mSumWeightedBandwidth = 0;
		mSumRxWithBandwidth = 0;
		mAccumulatedWiFi.Zero();
		mAccumulatedCell.Zero();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////

	private void Load(){
		FileMgrItf fileMgr = null;
		WfBinFileReader file = null;
		try{
			try{
				// Read from file
				FileFactoryItf factory = FileGlobals.GetFactory();
				fileMgr = factory.CreateFileMgr();
				fileMgr.Open();
				file = WfBinFileReader.Create(fileMgr);
				file.Open(mFileName);
				// The read order must match the write order in Save: int32 version, ten int64
				// fields, rx/tx pairs for WiFi then cell, and an int32 verifier, 120 bytes in all.
				mFileVer = file.ReadInt32();
				if(mFileVer != MINUS_FILE_VER)
					throw new Exception("File version not as expected");
				mLocalMs = file.ReadInt64();
				mGmtMs = file.ReadInt64();
				mServerMs = file.ReadInt64();
				mLastWeFiShutdownMs = file.ReadInt64();
				mLastLimitExceededMs = file.ReadInt64();
				mLastConnectionId = file.ReadInt64();
				mAccumulatedTimeWiFi = file.ReadInt64();
				mAccumulatedTimeCell = file.ReadInt64();
				mSumWeightedBandwidth = file.ReadInt64();
				mSumRxWithBandwidth = file.ReadInt64();
				ReadTraffic(file, mAccumulatedWiFi);
				ReadTraffic(file, mAccumulatedCell);
				int verifier =  file.ReadInt32();
				if(verifier != VALIDITY_VERIFIER)
					throw new Exception("File corrupted: Validity verifier not as expected");
			}catch(FileNotFoundException e){
				Init();
				if(WfLog.mLevel >= 4)	WfLog.Debug(module, "Behave params file does not exist. Using defaults.");
			}catch(Exception e){
				// Fields read before the failure are already overwritten, so Init resets them all.
				Init();
				if(WfLog.mLevel >= 1)	WfLog.Err(module, "Failed to load behave params. Resorting to defaults. Reason: " + e.toString());
			}
		}finally{
			CloseReadFile(file, fileMgr);
		}

		// A zero id, whether from defaults or a stored zero, is seeded from timeFactory.GmtTime()
		// and saved at once so later runs keep it.
		if(mLastConnectionId == 0){
			TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
			mLastConnectionId = timeFactory.GmtTime();
			if(WfLog.mLevel >= 4) WfLog.Debug(module, "Initialized connection id to: " + mLastConnectionId);		
			Save();
		}
	}

	private void WriteTraffic(WfBinFileWriter file, Traffic t) throws IOException{
		file.WriteInt64(t.mRx);
		file.WriteInt64(t.mTx);
	}

	private void ReadTraffic(WfBinFileReader file, Traffic t) throws EOFException, IOException{
		t.mRx = file.ReadInt64();
		t.mTx = file.ReadInt64();
	}

	private int Save(){
		int err = 0;
		FileMgrItf fileMgr = null;
		WfBinFileWriter file = null;
		try{
			// Write to file
			FileFactoryItf factory = FileGlobals.GetFactory();
			fileMgr = factory.CreateFileMgr();
			fileMgr.Open();
			file = WfBinFileWriter.Create(fileMgr);
			file.Open(mFileName);
			// The long narrows to int without loss; see MINUS_FILE_VER.
			file.WriteInt32((int) MINUS_FILE_VER);
			file.WriteInt64(mLocalMs);
			file.WriteInt64(mGmtMs);
			file.WriteInt64(mServerMs);
			file.WriteInt64(mLastWeFiShutdownMs);
			file.WriteInt64(mLastLimitExceededMs);
			file.WriteInt64(mLastConnectionId);
			file.WriteInt64(mAccumulatedTimeWiFi);
			file.WriteInt64(mAccumulatedTimeCell);
			file.WriteInt64(mSumWeightedBandwidth);	
			file.WriteInt64(mSumRxWithBandwidth);
			WriteTraffic(file,mAccumulatedWiFi);
			WriteTraffic(file,mAccumulatedCell);
			file.WriteInt32(VALIDITY_VERIFIER);
		}catch(Exception e){
			// Callers in this class ignore this result. The in-memory values stay as set.
			err = -1045;
			if(WfLog.mLevel >= 1) WfLog.Err(module, new String("Failed to save behave params: ") + e.toString());
		}finally{
			CloseWriteFile(file, fileMgr);
		}
		return err;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////

	public long PromoteConnectionId(){
		// Saved before returning, so the next start continues from this id when the write
		// succeeds.
		++mLastConnectionId;
		Save();
		return mLastConnectionId;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////

	public long getLocalMs() {
		return mLocalMs;
	}

	public void setLocalMs(long localMs) {
		// Saves only on change, so repeated equal values cause no file write.
		if(mLocalMs != localMs){
			mLocalMs = localMs;
			Save();
		}
	}

	public long getGmtMs() {
		return mGmtMs;
	}

	public void setGmtMs(long gmtMs) {
		if(mGmtMs != gmtMs){
			mGmtMs = gmtMs;
			Save();
		}
	}

	public long getServerMs() {
		return mServerMs;
	}

	public void setServerMs(long serverMs) {
		if(mServerMs != serverMs){
			mServerMs = serverMs;
			Save();
		}
	}

	public long LocalMinusGmt() {
		return mLocalMs - mGmtMs;
	}

	/**
	 * Returns the difference in ms between GMT time in device and server time
	 */
	public long GmtMinusServer() {
		return mGmtMs - mServerMs;
	}

	/**
	 * Returns the difference in ms between local time in device and server time
	 */
	public long LocalMinusServer(){
		return mLocalMs - mServerMs;
	}

	/**
	 * Returns time of last known WeFi shutdown
	 */
	public long getLastWeFiShutdownMs() {
		return mLastWeFiShutdownMs;
	}

	/**
	 * Updates time of last known WeFi shutdown
	 * @param lastWeFiShutdownMs
	 */
	public void setLastWeFiShutdownMs(long lastWeFiShutdownMs) {
		if(mLastWeFiShutdownMs != lastWeFiShutdownMs){
			mLastWeFiShutdownMs = lastWeFiShutdownMs;
			Save();
		}
	}

	/**
	 * The last time that user was warned for over limit usage
	 */
	public long getLastLimitExceededMs() {
		return mLastLimitExceededMs;
	}

	/**
	 * Updates the last time that user was warned for over limit usage
	 * @param lastLimitExceededMs
	 */
	public void setLastLimitExceededMs(long lastLimitExceededMs) {
		if(mLastLimitExceededMs != lastLimitExceededMs){
			mLastLimitExceededMs = lastLimitExceededMs;
			Save();
		}
	}

	/**
	 * Returns accumulated WiFi traffic until now
	 * @param result
	 */
	public void getAccumulatedWiFi(Traffic result) {
		result.Copy(mAccumulatedWiFi);
	}

	/**
	 * @param t - traffic on WiFi
	 * @param duration - how long connected on WiFi, ignored if not positive
	 * @param bitsPerSecond - approximation of best WiFi bitrate, not positive for default
	 */
	public void ReportSessionWiFi(Traffic t, long duration, int bitsPerSecond){
		if(bitsPerSecond <= 0)
			bitsPerSecond = DEFAULT_BW_WIFI;
		if(duration > 0)
			mAccumulatedTimeWiFi += duration;
		bitsPerSecond = SafeWiFiBitsPerSecond(bitsPerSecond);
		ReportSession(t, bitsPerSecond, mAccumulatedWiFi);
	}

	/**
	 * @param t - traffic on Cell
	 * @param duration - how long connected on Cell, ignored if not positive
	 * @param bitsPerSecond - approximation of best Cell bitrate
	 * @param cellId - the current cell id
	 */
	public void ReportSessionCell(Traffic t, long duration, int bitsPerSecond, String cellId){
		// Only a positive rate is remembered, together with its cell id. These two fields are not
		// in the file, so after a restart they are unset.
		if(bitsPerSecond > 0){
			mLastCellBandwidth = bitsPerSecond;
			mLastCellIdWithBandwidth = cellId;
		}
		bitsPerSecond = SafeCellBitsPerSecond(bitsPerSecond, cellId);
		if(duration > 0)
			mAccumulatedTimeCell += duration;
		ReportSession(t, bitsPerSecond, mAccumulatedCell);
	}

	private void ReportSession(Traffic t, int bitsPerSecond, Traffic accumulatedTraffic){
		// A negative rx skips both the traffic and bandwidth sums. A negative tx skips only the
		// traffic sum.
		if(t.mRx >= 0){
			if(t.mTx >= 0)
				accumulatedTraffic.Add(t);
			if(bitsPerSecond >= 0){
				mSumWeightedBandwidth += WeightedBandwidthAddition(bitsPerSecond, t.mRx);
				mSumRxWithBandwidth += t.mRx;
			}
		}

		// Written even when nothing was added.
		Save();
	}

	/**
	 * Returns accumulated Cell traffic until now
	 * @param result
	 */
	public void getAccumulatedCell(Traffic result) {
		result.Copy(mAccumulatedCell);
	}

	/**
	 * Returns total accumulated time WiFi
	 */
	public long getAccumulatedTimeWiFi() {
		return mAccumulatedTimeWiFi;
	}

	/**
	 * Returns total accumulated time Cell
	 */
	public long getAccumulatedTimeCell() {
		return mAccumulatedTimeCell;
	}

	/**
	 * Resets accumulated session times and traffic.
	 */
	public void ResetAccumulated(){
		// The bandwidth sums, timestamps and connection id are kept.
		mAccumulatedTimeWiFi = 0;
		mAccumulatedTimeCell = 0;
		mAccumulatedWiFi.Zero();
		mAccumulatedCell.Zero();
		Save();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	private static long WeightedBandwidthAddition(int bitsPerSecond, long rx){
		// Long arithmetic, since rx is long. 2,500,000 bps over 4,000 rx adds 10,000,000, and
		// dividing the weighted sum by the rx sum gives bps / 1000 weighted by rx.
		return bitsPerSecond* rx / WEIGHTED_SUM_FACTOR;
	}

	private static int SafeWiFiBitsPerSecond(int value){
		if(value <= 0)
			value = DEFAULT_BW_WIFI;
		return value;
	}

	private int SafeCellBitsPerSecond(int bitsPerSecond, String cellId){
		if(bitsPerSecond <= 0){
			// A null id on either side gives the default. The remembered rate is reused only for
			// the same cell.
			if(mLastCellIdWithBandwidth != null && cellId != null && (mLastCellIdWithBandwidth.compareTo(cellId) == 0) && mLastCellBandwidth > 0)
				bitsPerSecond = mLastCellBandwidth;
			else
				bitsPerSecond = DEFAULT_BW_CELL;
		}
		return bitsPerSecond;
	}

	private static void CloseReadFile(WfBinFileReader file, FileMgrItf fileMgr){
		if(file != null){
			try {
				file.Close();
			} catch (IOException e) {}
		}
		CloseAndRelease(fileMgr);
	}

	private static void CloseWriteFile(WfBinFileWriter file, FileMgrItf fileMgr){
		if(file != null){
			try {
				file.Close();
			} catch (IOException e) {}
		}
		CloseAndRelease(fileMgr);
	}

	private static void CloseAndRelease(FileMgrItf fileMgr){
		// File close errors are swallowed by the callers, so the manager is still closed and
		// returned to the factory.
		if(fileMgr != null){
			fileMgr.Close();
			FileFactoryItf factory = FileGlobals.GetFactory();
			factory.ReleaseFileMgr(fileMgr);
		}
	}

}
