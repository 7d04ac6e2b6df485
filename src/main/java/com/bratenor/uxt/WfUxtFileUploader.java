/*
 * Scans one directory for files whose names match a prefix and suffix, deletes those that are too
 * large or too old, and uploads the rest one at a time to an http URL built from the params. The
 * queue of pending names doubles as the busy flag: a non-empty queue means a pass is running, and
 * its head is the file being sent. UploadAllFiles rescans and starts the first upload. The
 * completion callback either deletes the sent file and starts the next, or schedules a timer retry
 * that resumes with the same head. Wi-Fi connects and upload-server changes start a fresh pass.
 */
package com.bratenor.uxt;

import com.bratenor.behave.BehaviorFileUploadStatusItf;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.TUxtDeleteReason;
import com.bratenor.behave.notif.UxtMeasurementsDeleted;
import com.bratenor.file.DirEntryElementItf;
import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.ReadFileItf;
import com.bratenor.file.TDirEntryFilter;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

public class WfUxtFileUploader implements BehaviorFileUploadStatusItf, WfTimerObserverItf{
	private String mDir;
	private String mFileNamePrefix;
	private String mFileNameSuffix;
	private boolean mIsWifiConnected;
	private boolean mIsCellConnected;
	BehaviorMgrItf mBehaviorMgr;

	private WfUxtParamsItf mParams;
	/**
	 * The head is the file currently being uploaded. A non-empty list means a pass is active, and
	 * each rescan clears the list before refilling it.
	 */
	private ArrayList<WfStringAdapter> mUploadQueue; 
	/**
	 * Counts consecutive failures for which a retry was scheduled; it is reset on a successful
	 * upload or when retries are abandoned.
	 */
	private int mUploadRetries;
	/**
	 * Together with mAgedFileCount, counts files deleted during one directory scan, for size and
	 * for age. Both are reset at the start of each successful enumeration and reported once the
	 * scan ends.
	 */
	private int mOversizedFileCount;
	private int mAgedFileCount;
	private static final String module = "UXT"; 


	/**
	 * The check runs before the increment, so with counts 0 through 5 six retries are scheduled,
	 * and the seventh failure (count 6 > 5) abandons the pass.
	 */
	private static final int MAX_UPLOAD_RETRIES  = 5;

	private static final int MAX_SCHEDULE_UPLOAD_RETRY_MILLI = 45000;
	private static final int MIN_SCHEDULE_UPLOAD_RETRY_MILLI = 15000;
	/**
	 * Multiplier that spreads the current time over the retry window in ScehduleAnotherUpload.
	 */
	private static final int RANDOM_SCHEDULE_UPLOAD_RETRY_FACTOR = 68574635;

	/**
	 * Construct must follow the constructor so the queue exists; IsUploadInProgress dereferences
	 * it on every entry point.
	 */
	public static WfUxtFileUploader Create (
			String dir,
			String fileNamePrefix,
			String fileNameSuffix,
			WfUxtParamsItf params,
			BehaviorMgrItf behaviorMgr
			){
		WfUxtFileUploader self = new WfUxtFileUploader(dir, fileNamePrefix, fileNameSuffix, params, behaviorMgr);
		self.Construct();
		return self;
	}

	/**
	 * Only affects name matching at the next rescan; names already queued stay.
	 */
	public void UpdateFilePrefix(String fileNamePrefix){
		mFileNamePrefix = fileNamePrefix;
	}
	private void Construct(){
		mUploadQueue = new ArrayList<WfStringAdapter>();
	}

	private WfUxtFileUploader(
			String dir,
			String fileNamePrefix,
			String fileNameSuffix,
			WfUxtParamsItf params,
			BehaviorMgrItf behaviorMgr			
			){
		mDir = dir;
		mFileNamePrefix = fileNamePrefix;
		mFileNameSuffix = fileNameSuffix;
		mParams = params;
		mBehaviorMgr = behaviorMgr;
	}

	/**
	 * During a pass the name is appended behind the current file. Otherwise a full rescan finds it
	 * in the directory, so the argument itself is not used.
	 */
	public void UploadFile(String fileName){
		if(WfLog.mLevel >= 4)
			WfLog.Debug(module, "Upload file " + fileName);
		if(IsUploadInProgress()){
			EnqueueUploadFile(fileName);
			return;
		}

		UploadAllFiles();
	}

	/**
	 * Requires UXT enabled, a host set and no pass running; any failed condition returns without
	 * touching the queue.
	 */
	public void UploadAllFiles(){
		if(!mParams.Enabled()){
			if(WfLog.mLevel >= 4)
				WfLog.Debug(module, "UXT disabled: upload of all files skipped.");
			return;
		}
		String server = mParams.GetHost();
		if(server == null){
			if(WfLog.mLevel >= 4)
				WfLog.Debug(module, "UXT cannot upload file: Upload URL not set yet");
			return;
		}

		if(IsUploadInProgress()){
			if(WfLog.mLevel >= 4)
				WfLog.Debug(module, "UploadAllFiles called while uploading. Ignored.");

			return;
		}

		// The rescan clears the queue and refills it, so the upload starts from the directory
		// contents rather than stale names.
		CheckForUploadFiles();
		UploadNextFile();
	}

	private void UploadNextFile(){
		// Clearing the queue ends the pass, so a later UploadAllFiles, for example from a Wi-Fi
		// connect, can start again.
		if(!CanUploadOverCurrentConnection()){
			ClearUploadQueue();
			return;
		}
		String file = FirstFileInUploadQueue();
		if(file != null){
			String path = FullPath(file);
			DoUpload(path);
		}
	}

	/**
	 * No separator is inserted: a dir of "d/" and a name of "f" give "d/f", so mDir must end with
	 * one.
	 */
	private String FullPath(String file){
		StringBuilder sb = new StringBuilder(mDir);
		sb.append(file);
		return sb.toString();
	}

	private void DoUpload(String path){
		String url = BuildUrl();
		if(WfLog.mLevel >= 4)
			WfLog.Debug(module, "Upload: file=" + path + ", url=" + url);
		// Passing this routes the result to BehaviorFileUploadStatus_OnComplete.
		WfBehaveMeta.UploadFile(path, url, this);
	}

	private String BuildUrl(){
		String server;
		String path;
		int port;

		server = mParams.GetHost();
		path = mParams.GetPath();
		port = mParams.GetPort();
		StringBuilder sb = new StringBuilder("http");
		sb.append("://");
		sb.append(server);
		// Port 80 and values outside 1..65535, including 0, leave the port out of the URL.
		boolean useNonDefaultPort = (port > 0 && port <= 65535 && port != 80);
		if(useNonDefaultPort)
			sb.append(':').append(port);
		if(path != null && path.length() > 0){
			if (path.charAt(0) != '/')
				sb.append('/');
			sb.append(path);
		}
		String full = sb.toString();
		return full;
	}

	/**
	 * The changed flag is cleared first, so a later call does not re-trigger. If a pass is
	 * running, UploadAllFiles ignores the request.
	 */
	public void OnParamsChangeComplete(){
		if(mParams.UploadServerChanged()){
			mParams.MarkUploadServerUnchanged();
			if(WfLog.mLevel >= 4)
				WfLog.Debug(module, "Params changed uploading all files");
			UploadAllFiles();
		}
	}

	private void EnqueueUploadFile(String file){
		synchronized(this){
			// Appending while idle would make the queue look busy without any upload running,
			// which would block every later pass, so the name is dropped.
			if(!IsUploadInProgress()){ // Shouldn't happen
				if(WfLog.mLevel >= 2)
					WfLog.Warn(module, "EnqueueUploadFile used while not uploading. Ignored.");
				return;
			}
			AddToUploadQueue(file);
			return;
		}
	}

	private String FirstFileInUploadQueue(){
		String fileName = WfStringUtils.NullString();
		synchronized(this){
			if(!mUploadQueue.isEmpty()){
				WfStringAdapter stringAdapter = mUploadQueue.get(0);
				fileName = stringAdapter.GetValue();
			}
			return fileName;
		}
	}
	private void AddToUploadQueue(String fileName){
		synchronized(this){
		
			WfStringAdapter stringAdapter = WfStringAdapter.Create(fileName);
			mUploadQueue.add(stringAdapter);
			return;
		}
	}

	/**
	 * Names failing the pattern are skipped and left on disk. Oversized or aged files are deleted
	 * and never queued.
	 */
	private void CheckForUploadFile(String fileName, FileMgrItf fileMgr){
		if(!FileNameMatchesUploadPattern(fileName)){
			if(WfLog.mLevel >= 4)
				WfLog.Debug(module, "file name " + fileName + " doesn't match a valid name for upload.");
			return;
		}
		String fullPath = FullPath(fileName);
		if(FileSizeExceeded(fullPath, fileMgr) || FileIsAged(fullPath, fileMgr)){
			DeleteFile(fullPath, fileMgr);
			return;
		}
		AddToUploadQueue(fileName);
		return;
	}

	/**
	 * A file whose size can't be read counts as 0 bytes.
	 */
	private boolean FileSizeExceeded(String fileName, FileMgrItf fileMgr){
		int maxSize = mParams.GetMaxSize();
		// -1 means no size limit
		if(maxSize == -1)
			return false;

		int fileSize = FileSize(fileName, fileMgr);
		boolean isExceeds = (fileSize > maxSize);
		if(isExceeds){
			if(WfLog.mLevel >= 2)
				WfLog.Warn(module, fileName + ": size " + fileSize + " exceeds max " + maxSize);
			mOversizedFileCount++;
		}
		return isExceeds;
	}

	private int FileSize(String fileName, FileMgrItf fileMgr){
		ReadFileItf file = null;
		int result = 0;
		try{
			file = fileMgr.AllocateReadFile();
			file.Open(fileName);
			result = file.GetSize();
		} catch (Exception e){
			if(WfLog.mLevel >= 2)
				WfLog.Warn(module, "read file exception: " + e.getMessage());		
		}
		// Close runs even when Open threw, because the reader was already allocated.
		if(file != null)
			try {
				file.Close();
			} catch (Exception e) {
				if(WfLog.mLevel >= 2)
					WfLog.Warn(module, "close file exception: " + e.getMessage());		
			}
		return result;
	}

	private boolean DeleteFile(String fullPath, FileMgrItf fileMgr){
		boolean result = true;
		try{
			fileMgr.DeleteFile(fullPath);
		} catch(IOException e){
			if(WfLog.mLevel >= 2)
				WfLog.Warn(module, "Failed to delete file " + fullPath + ": " + e.toString());
			result = false;
		}
		return result;
	}
	
	/**
	 * Shifts the UTC modification time by the current local-minus-GMT offset so it compares with
	 * LocalTime(). It returns 0 when the time can't be read.
	 */
	private static long FileUpdateTime(String fileName, FileMgrItf fileMgr){
		long result = 0;
		try{
			long modTimeGmt = fileMgr.GetLastModificationTimeInMillisSince1970UTC(fileName);
			long localTime = LocalTime();
			long gmtTime = GmtTime();
			result = modTimeGmt + (localTime - gmtTime);
		} catch(IOException e){
			if(WfLog.mLevel >= 2)
				WfLog.Warn(module, "Get file modification time exception: " + e.getMessage());
		}
		return result;
	}
	/**
	 * Compares Hours() buckets of both times and requires a difference strictly greater than
	 * GetMaxAgeHours. A 0 timestamp from a read failure is treated as not aged.
	 */
	private boolean FileIsAged(String fileName, FileMgrItf fileMgr){
		boolean result = false;
		long created = FileUpdateTime(fileName, fileMgr);
		if(created != 0){
			long createHours = Hours(created);
			long localTime = LocalTime();
			long currentHours = Hours(localTime);
			long age = currentHours - createHours;
			if(age > mParams.GetMaxAgeHours())
				result = true;
			if(result){
				mAgedFileCount++;
				if(WfLog.mLevel >= 4)
					WfLog.Debug(module, fileName + " is aged. created=" + TimeString(created) + ",age=" + (currentHours - createHours) + ",max=" + mParams.GetMaxAgeHours());
			}
		}
		return result;
	}

	private boolean FileNameMatchesUploadPattern(String fileName){
		return fileName.startsWith(mFileNamePrefix) && fileName.endsWith(mFileNameSuffix);
	}

	private FileMgrItf OpenFileMgr(){
		FileFactoryItf fileFactory = FileGlobals.GetFactory();
		FileMgrItf fileMgr = fileFactory.CreateFileMgr();
		try {		
			fileMgr.Open();
		} catch (IOException e) {
			if(WfLog.mLevel >= 2)
				WfLog.Warn(module, "Open file mgr exception: " + e.getMessage());
			fileMgr = null;
		}
		return fileMgr;
	}

	/**
	 * The file manager is opened and closed around the scan. If it fails to open, the queue is
	 * left unchanged.
	 */
	private void CheckForUploadFiles(){
		synchronized(this){
			FileMgrItf fileMgr = OpenFileMgr();
			if(fileMgr != null){
				CheckForUploadFiles(fileMgr);
				fileMgr.Close();
			}
			return;
		}
	}
	private void ClearDeletedFilesNotificationCounters(){
		mOversizedFileCount = 0;
		mAgedFileCount = 0;
	}

	private void NotifyDeletedFiles(){
		
		if (mOversizedFileCount > 0){
			long now = LocalTime();
			UxtMeasurementsDeleted ue = new UxtMeasurementsDeleted(now, TUxtDeleteReason.UDR_FILE_SIZE_EXCEEDED, mOversizedFileCount);
			mBehaviorMgr.Notify(ue);
		}
		if (mAgedFileCount > 0){
			long now = LocalTime();
			UxtMeasurementsDeleted ue = new UxtMeasurementsDeleted(now, TUxtDeleteReason.UDR_FILE_AGED, mAgedFileCount);
			mBehaviorMgr.Notify(ue);
		}
	}
	/**
	 * The queue is cleared before enumerating. If enumeration fails, the queue stays empty and the
	 * counters are neither reset nor reported.
	 */
	private void CheckForUploadFiles(FileMgrItf fileMgr){
		synchronized(this){
			ClearUploadQueue();
			ArrayList<DirEntryElementItf> entries = EnumarateFiles(fileMgr);
			if(entries == null){
				return;
			}
			ClearDeletedFilesNotificationCounters();
			int entriesCount = entries.size();
			if(entriesCount > 0){
				for(int i = 0; i < entriesCount; i++){
					DirEntryElementItf entry = entries.get(i);
					String name = entry.GetName();
					CheckForUploadFile(name, fileMgr);
				}
			}
			// Runs after the whole scan, so at most one notification per reason is sent, carrying
			// that scan's count.
			NotifyDeletedFiles();
				
			return;
		}
	}

	private ArrayList<DirEntryElementItf> EnumarateFiles(FileMgrItf fileMgr){
		ArrayList<DirEntryElementItf> entries;
		try {
			if(WfLog.mLevel >= 4)
				WfLog.Debug(module, "Enumerating files in UXT folder");
			entries = fileMgr.EnumFolderContents(mDir, TDirEntryFilter.FILES_ONLY);
		} catch (IOException e) {
			if(WfLog.mLevel >= 2)
				WfLog.Warn(module, "Exception during file enumeration: " + e.getMessage());
			entries = null;
		}
		return entries;
	}

	private boolean IsUploadInProgress(){
		synchronized(this){
			return(mUploadQueue.size() > 0);
		}
	}

	/**
	 * Success means the server reply, trimmed, equals the head's file name.
	 */
	@Override
	public void BehaviorFileUploadStatus_OnComplete(String msg) {
		String file = FirstFileInUploadQueue();
		if(FileUploadSucceeded(file, msg)){
			if(WfLog.mLevel >= 4)
				WfLog.Debug(module, "File upload succeeded: " + file);
			ClearFailureHandlingData();
			// The sent file is deleted and dequeued before MoreFilesToUpload looks at the queue,
			// so a rescan there won't queue it again.
			DeleteUploadedFile();
			if(MoreFilesToUpload())
				UploadNextFile();
			else{ // No more files in this directory
				if(WfLog.mLevel >= 4)
					WfLog.Debug(module, "All UXT files successfully uploaded");
				ClearUploadQueue();
			}
			
		}
		else{
			if(WfLog.mLevel >= 2)
				WfLog.Warn(module, "File upload failed: " + file + ", err msg=" + msg);
			// A failed upload keeps the file at the head, so the timer retry resends the same
			// file.
			ScehduleAnotherUpload();
		}
	}

	/**
	 * When the queue has drained, a rescan picks up files written during the pass, which keeps the
	 * pass going.
	 */
	private boolean MoreFilesToUpload(){
		synchronized(this){
			boolean result = !mUploadQueue.isEmpty(); 
			if(!result){
				CheckForUploadFiles();
				result = !mUploadQueue.isEmpty(); 
			}
			return result;
		}
	}
	/**
	 * The head is read before it is removed. The entry is removed even if the delete fails, and
	 * the file stays on disk for a later scan.
	 */
	private void DeleteUploadedFile(){
		String file = FirstFileInUploadQueue();
		DeleteFile(file);
		RemoveFirstFileInUploadQueue();
	}

	private void DeleteFile(String file){
		String path = FullPath(file);
		FileMgrItf fileMgr = OpenFileMgr();
		if(fileMgr != null){
			DeleteFile(path, fileMgr);
			fileMgr.Close();
		}
		else{
			if(WfLog.mLevel >= 2)
				WfLog.Warn(module, "File mgr open failure, can't remove " + path);
		}
	}

	private void RemoveFirstFileInUploadQueue(){
		synchronized(this){
			mUploadQueue.remove(0);
			return;
		}
	}

	/**
	 * Example: the reply "f.dat\n" matches the file "f.dat", while "ok" does not.
	 */
	private static boolean FileUploadSucceeded(String file, String msg){
		// The server echoes the uploaded file name on success
		String msgTrimmed = msg.trim();
		boolean result =  msgTrimmed.equals(file);
		return result;
	}

	private boolean IsCellConnected(){
		return mIsCellConnected;
	}

	public void SetCellConnected(boolean isConnected){
		mIsCellConnected = isConnected;
	}

	private boolean IsWifiConnected(){
		return mIsWifiConnected;
	}

	/**
	 * A connect starts a pass. A disconnect only takes effect at the next UploadNextFile check.
	 */
	public void SetWifiConnected(boolean isConnected){
		synchronized(this){
			mIsWifiConnected = isConnected;
		}
		if(isConnected){
			UploadAllFiles();
		}
	}

	/**
	 * Wi-Fi always allows upload. Cellular allows it only when UseCell is set.
	 */
	private boolean CanUploadOverCurrentConnection(){
		synchronized(this){
			if(IsWifiConnected())
				return true;
			else if(mParams.UseCell() && IsCellConnected())
				return true;
		}
		if(WfLog.mLevel >= 4)
			WfLog.Debug(module, "Uploading over current connection not allowed,useCell=" + mParams.UseCell() + ",cellConnected=" + IsCellConnected());

		return false;
	}

	private long Hours(long milliseconds){
		long hours = WfUxtUtils.HoursSinceEpoc(milliseconds, mParams.GetInterval());
		return hours;
	}

	private static long LocalTime(){
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		return timeFactory.LocalTime();
	}

	private static long GmtTime(){
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		return timeFactory.GmtTime();
	}
	private static String TimeString(long milliSeconds){
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		String result = timeFactory.TimeString(milliSeconds);
		return result;
	}
	/**
	 * Past the limit, the queue and retry count are cleared, ending the pass.
	 */
	private void ScehduleAnotherUpload(){
		synchronized(this){
			if(mUploadRetries > MAX_UPLOAD_RETRIES){
				if(WfLog.mLevel >= 2)
					WfLog.Warn(module, "Upload retries count exceeds allowd max of " + MAX_UPLOAD_RETRIES + ". Upload Failed.");
				ClearUploadQueue();
				ClearFailureHandlingData();
				return;
			}
		}

		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		// Pseudo-random delay derived from the current time
		long randomVal = Math.abs((timeFactory.LocalTime() * (long) RANDOM_SCHEDULE_UPLOAD_RETRY_FACTOR) % (long) (MAX_SCHEDULE_UPLOAD_RETRY_MILLI - MIN_SCHEDULE_UPLOAD_RETRY_MILLI)) + MIN_SCHEDULE_UPLOAD_RETRY_MILLI;
		long delayMillisecs = randomVal;
		try{
			WfTimerItf timer = timeFactory.CreateTimer();
			WfUnknownItf context = null;
			timer.Start(delayMillisecs, this, context);
			if(WfLog.mLevel >= 4)
				WfLog.Debug(module, "Upload retry scheduled in " + delayMillisecs + " millisecs.");
			synchronized(this){
				// Counted only once the timer started. If CreateTimer throws, no retry is
				// scheduled and the queue keeps its entries.
				mUploadRetries++;
			}
		} catch(WfException e){
			if(WfLog.mLevel >= 2)
				WfLog.Warn(module, "Upload schduling failed due to a CreateTimer exception: " + e.getMessage());
		}
		return;
	}

	private void ClearFailureHandlingData(){
		synchronized(this){
			mUploadRetries = 0;
			return;
		}
	}

	private void ClearUploadQueue(){
		synchronized(this){
			mUploadQueue.clear();
			return;
		}
	}
	@Override
	public void Timer_OnTime(WfUnknownItf context) {
		if(WfLog.mLevel >= 4)
			WfLog.Debug(module, "The upload retry timer fired.");
		UploadNextFile();
	}


}
