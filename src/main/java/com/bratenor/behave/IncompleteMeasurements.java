/*
 * Saves in-progress measurements and its own common state to fixed-named temp files in one
 * directory, so a later run can load them back. Store writes a header marker, the item's own
 * ToFile data and a trailing VALIDITY_VERIFIER. LoadMeasurement accepts a file only when both the
 * marker and the verifier match, and otherwise reports failure. Every file operation gets its own
 * file manager from FileGlobals and closes it before returning. The common state (two timestamps,
 * four LayerTwoConn sessions, the state enum, a counter and a flag) is returned to defaults by
 * Reset on construction, by ClearCommon and when loading it fails.
 */
package com.bratenor.behave;

import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

public class IncompleteMeasurements implements StorageItemItf {

	private IncompleteMeasurements(String a_directoryForStorage) {
		mDir = a_directoryForStorage;
		Reset();
	}

	/**
	 * Builds new session objects rather than clearing the old ones; only the cell session is
	 * created with cell sub-technology throughput enabled.
	 */
	private void Reset(){
		mWeFiConnnectingStart = 0;
		mApStart = 0;
		mCellSession = LayerTwoConn.Create(SUB_SESSION_THRPT);
		mWimaxSession = LayerTwoConn.Create(NO_SUB_SESSION_THRPT);
		mWiFiSession = LayerTwoConn.Create(NO_SUB_SESSION_THRPT);
		mWeFiOwnTraffic = LayerTwoConn.Create(NO_SUB_SESSION_THRPT);
		mWeFiState = TWeFiState.EIdle;
		mCellDecisionCounter = 0;
		mWeFiStartsConnectingAfterCellDecision = false;
	}

	public static IncompleteMeasurements Create(String a_directoryForStorage) {
		IncompleteMeasurements self = new IncompleteMeasurements(a_directoryForStorage);
		return self;
	}

	private static final String module = "BehaviorMgr";
	private static final boolean NO_SUB_SESSION_THRPT = false;
	private static final boolean SUB_SESSION_THRPT = true;
	private static final String WIFI_FILENAME = "temp_wifi.bin";
	private static final String CELL_FILENAME = "temp_cell.bin";
	private static final String WIMAX_FILENAME = "temp_wimax.bin";
	private static final String NO_CONN_FILENAME = "temp_no_conn.bin";
	private static final String COMMON_FILENAME = "temp_common.bin";
	/**
	 * Written after each item and checked on load, so a file that was cut short before its end is
	 * not accepted.
	 */
	private static final int VALIDITY_VERIFIER = 0x01020304;

	// data members
	public long mWeFiConnnectingStart;
	public long mApStart;
	public LayerTwoConn mCellSession;
	public LayerTwoConn mWimaxSession;
	public LayerTwoConn mWiFiSession;
	public LayerTwoConn mWeFiOwnTraffic;
	public TWeFiState mWeFiState;
	public int mCellDecisionCounter;
	public boolean mWeFiStartsConnectingAfterCellDecision;

	private String mDir;

	public void ClearTempWiFi(){
		DeleteFile(WIFI_FILENAME);
	}

	public void ClearTempCell(){
		DeleteFile(CELL_FILENAME);
	}

	public void ClearTempWimax(){
		DeleteFile(WIMAX_FILENAME);
	}

	public void ClearTempNoConn(){
		DeleteFile(NO_CONN_FILENAME);
	}

	public void ClearCommon(){
		// Deleting the file alone would leave the loaded values in memory, so the fields are reset
		// as well.
		DeleteFile(COMMON_FILENAME);
		Reset();
	}

	private void DeleteFile(String a_filename){
		FileFactoryItf factory = FileGlobals.GetFactory();
		FileMgrItf fileMgr = factory.CreateFileMgr();
		try {
			fileMgr.Open();
		} catch (IOException e1) {
			if (WfLog.mLevel >= 2) {
				WfLog.Warn(module, "Failed to open file mgr while trying to delete " + a_filename + ": " + e1.toString());
			}
			return;
		}
		try{
			fileMgr.DeleteFile(Fullname(a_filename));
		} catch (IOException e){
			if (WfLog.mLevel >= 2) {
				WfLog.Warn(module, "Failed to delete temp file "
						+ a_filename + ": " + e.toString());
			}
		}
		fileMgr.Close();
	}

	public boolean LoadCommonFromPreviousRun(){
		boolean success = LoadMeasurement(COMMON_FILENAME, this);
		// LoadMeasurement reads straight into these fields, so a failure part-way could leave a
		// mix of old and file values; Reset puts them back to defaults.
		if (success == false){
			Reset();
		}
		return success;
	}

	public WifiMeasurement LoadWiFiFromPreviousRun(){
		WifiMeasurement msr = WifiMeasurement.Create();
		boolean success = LoadMeasurement(WIFI_FILENAME, msr);
		// A missing file, a file without the expected marker, or a damaged file yields null rather
		// than a half-filled measurement.
		if (success == false){
			msr = null;
		}
		return msr;
	}

	public CellMeasurement LoadCellFromPreviousRun(){
		CellMeasurement msr = CellMeasurement.Create();
		boolean success = LoadMeasurement(CELL_FILENAME, msr);
		if (success == false){
			msr = null;
		}
		return msr;
	}

	public WimaxMeasurement LoadWimaxFromPreviousRun(){
		WimaxMeasurement msr = WimaxMeasurement.Create();
		boolean success = LoadMeasurement(WIMAX_FILENAME, msr);
		if (success == false){
			msr = null;
		}
		return msr;
	}

	public NoConnMeasurement LoadNoConnFromPreviousRun(){
		NoConnMeasurement msr = NoConnMeasurement.Create();
		boolean success = LoadMeasurement(NO_CONN_FILENAME, msr);
		if (success == false){
			msr = null;
		}
		return msr;
	}

	public void StoreTempWiFi(WifiMeasurement a_msr){
		Store(WIFI_FILENAME, a_msr);
	}

	public void StoreTempCell(CellMeasurement a_msr){
		Store(CELL_FILENAME, a_msr);
	}

	public void StoreTempWimax(WimaxMeasurement a_msr){
		Store(WIMAX_FILENAME, a_msr);
	}

	private String TempFileNameByConnType(TConnType a_connType){
		String tempFileName;
		switch(a_connType)
		{
		case CNT_CELL:	tempFileName = CELL_FILENAME;	break;
		case CNT_WIFI:	tempFileName = WIFI_FILENAME;	break;
		case CNT_WIMAX:	tempFileName = WIMAX_FILENAME;	break;
		// Only cell, WiFi and WiMAX have temp files; any other type is logged and answered with
		// WfStringUtils.NullString().
		default:
			if (WfLog.mLevel >= 1) {
				WfLog.Err(module, "No temp file for connection type " + WfEnumToString
						.ConnTypeStr(a_connType));
			}
			tempFileName = WfStringUtils.NullString();
			break;
		}
		return tempFileName;
	}

	public int StoreTempByConnType(ConnMeasurement a_msr, TConnType a_connType){
		int retval = 0;
		String tempFileName = TempFileNameByConnType(a_connType);
		// Returns -1 and stores nothing when no file name was found, and 0 otherwise; a later
		// write failure inside Store is not reflected in the result.
		if (tempFileName == null){
			if (WfLog.mLevel >= 1) {
				WfLog.Err(module, "Failed to save temp file");
			}
			retval = -1;
		} else {
			Store(tempFileName, a_msr);
		}
		return retval;
	}
	
	public void StoreTempNoConn(NoConnMeasurement a_msr){
		Store(NO_CONN_FILENAME, a_msr);
	}
	
	public void StoreSelf(){
		Store(COMMON_FILENAME, this);
	}

	/**
	 * Every exception is caught and logged, so callers cannot tell whether the write succeeded. A
	 * write that stops early leaves out the trailing verifier, and the file will then not load.
	 */
	private void Store(String a_filename, StorageItemItf a_item){
		FileFactoryItf factory = FileGlobals.GetFactory();
		FileMgrItf fileMgr = factory.CreateFileMgr();
		WfBinFileWriter file = null;
		try {
			fileMgr.Open();
			file = WfBinFileWriter.Create(fileMgr);
			file.Open(Fullname(a_filename));
			// file header marker
			file.WriteInt32(-1412628458);
			a_item.ToFile(file);
			file.WriteInt32(VALIDITY_VERIFIER);
			if (WfLog.mLevel >= 4){
				WfLog.Debug(module, FILE_MSG("Saved an incomplete measurement.", a_filename));
			}
		} catch (Exception e){
			if (WfLog.mLevel >= 2){
				WfLog.Warn(module, FILE_MSG("Failed to save an incomplete measurement: " + e.toString(), a_filename));
			}
		} finally {
			Close(fileMgr, file);
		}
	}

	private boolean LoadMeasurement(String a_filename, StorageItemItf a_item){
		FileFactoryItf factory = FileGlobals.GetFactory();
		FileMgrItf fileMgr = factory.CreateFileMgr();
		WfBinFileReader file = null;
		boolean success = false;
		try {
			try {
				fileMgr.Open();
				String fullname = Fullname(a_filename);
				// A file that does not exist is not an error: success stays false and nothing is
				// logged.
				if (fileMgr.FileExists(fullname)){
					file = WfBinFileReader.Create(fileMgr);
					file.Open(Fullname(a_filename));
					int firstInt = file.ReadInt32();
					// file header marker
					if (firstInt != -1412628458){
						if (WfLog.mLevel >= 2){
							WfLog.Warn(module, FILE_MSG("Incomplete measurement file is from an older version. Ignoring.", a_filename));
						}
					} else {
						// 0 is passed as the local-minus-server offset, and the item reads its
						// fields in the order its ToFile wrote them.
						a_item.FromFile(file,0);
						int lastInt = file.ReadInt32();
						if (lastInt == VALIDITY_VERIFIER){
							success = true;
							if (WfLog.mLevel >= 4){
								WfLog.Debug(module, FILE_MSG("Loaded an incomplete measurement.", a_filename));
							}
						} else {
							if (WfLog.mLevel >= 2){
								WfLog.Warn(module, FILE_MSG("Incomplete measurement file is invalid. Ignoring measurement.", a_filename));
							}
						}
					}
				}
			}
			catch (Throwable t) {
				// Throwable is caught, so read errors, bad enum values and runtime errors all end
				// as a logged warning plus a crash report, with success left false.
				if (WfLog.mLevel >= 2){
					WfLog.Warn(module, FILE_MSG("Failed to Load an incomplete measurement file." + t.toString(), a_filename));
				}
				WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to Load an incomplete measurement file", t, a_filename);
			}
		} finally {
			// Runs on every path, including when the file never opened and file is still null.
			Close(fileMgr, file);
		}
		return success;
	}

	private static String FILE_MSG(StringBuilder a_msg, String a_filename){
		return FILE_MSG(a_msg.toString(), a_filename);
	}
	private static String FILE_MSG(String a_msg, String a_filename){
		StringBuilder sb = new StringBuilder(a_msg);
		sb.append(" Filename: ");
		sb.append(a_filename);
		return sb.toString();
	}

	@Override
	public void ToFile(WfBinFileWriter a_file) throws IOException {
		a_file.WriteInt64(mWeFiConnnectingStart);
		a_file.WriteInt64(mApStart);
		mCellSession.ToFile(a_file);
		mWimaxSession.ToFile(a_file);
		mWiFiSession.ToFile(a_file);
		mWeFiOwnTraffic.ToFile(a_file);
		// The state is written as a single byte, so state values outside the byte range would not
		// survive the round trip.
		a_file.WriteInt8((byte) mWeFiState.FromEnumToInt());
		a_file.WriteInt32(mCellDecisionCounter);
		a_file.WriteBoolean(mWeFiStartsConnectingAfterCellDecision);
	}

	@Override
	public void FromFile(WfBinFileReader a_file, long a_localMinusServer) throws IOException {
		mWeFiConnnectingStart = a_file.ReadInt64();
		mApStart = a_file.ReadInt64();
		mCellSession.FromFile(a_file);
		mWimaxSession.FromFile(a_file);
		mWiFiSession.FromFile(a_file);
		mWeFiOwnTraffic.FromFile(a_file);
		// The state byte is read in place but converted only after the remaining fields. An
		// unknown value therefore fails as an IOException once the whole record has been consumed.
		int stateInt = a_file.ReadInt8();
		mCellDecisionCounter = a_file.ReadInt32();
		mWeFiStartsConnectingAfterCellDecision = a_file.ReadBoolean();
		try{
			mWeFiState = TWeFiState.FromIntToEnum(stateInt);
		} catch (WfException e) {
			throw new IOException("Unsupported WeFi state found in file");
		}
	}

	/**
	 * Joins mDir and the name with one separator; a directory that already ends in
	 * WeFiFileUtils.Slash() gets none added. mDir must be non-empty, since its last character is
	 * read.
	 */
	private String Fullname(String a_filename){
		StringBuilder sb = new StringBuilder(mDir);
		if (mDir.charAt(mDir.length()-1) != WeFiFileUtils.Slash()){
			sb.append(WeFiFileUtils.Slash());
		}
		sb.append(a_filename);
		return sb.toString();
	}

	/**
	 * Closes the file before its manager and ignores errors from closing the file; either argument
	 * may be null.
	 */
	private static void Close(FileMgrItf a_fileMgr, WfBinFileWriter a_file){
		if (a_file != null){
			try {
				a_file.Close();
			} catch (IOException e) {
			}
		}
		if (a_fileMgr != null){
			a_fileMgr.Close();
		}
	}

	private static void Close(FileMgrItf a_fileMgr, WfBinFileReader a_file){
		if (a_file != null){
			try {
				a_file.Close();
			} catch (IOException e) {
			}
		}
		if (a_fileMgr != null){
			a_fileMgr.Close();
		}
	}



	
	/**
	 * Returns the live session object, not a copy. For any type other than cell, WiFi or WiMAX it
	 * logs and returns null, so callers must check.
	 */
	public LayerTwoConn SessionByConnType(TConnType a_connType){
		LayerTwoConn session;
		switch(a_connType)
		{
		case CNT_CELL:	session = mCellSession;		break;
		case CNT_WIFI:	session = mWiFiSession;		break;
		case CNT_WIMAX:	session = mWimaxSession;	break;
		default:
			if (WfLog.mLevel >= 1) {
				WfLog.Err(module, "No session for connection type " + a_connType);
			}
			session = null;
			break;
		}
		return session;
	}
}
