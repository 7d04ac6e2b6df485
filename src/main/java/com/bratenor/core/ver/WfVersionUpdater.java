/*
 * Keeps one updater that takes update requests from the server, downloads the new package over
 * HTTP into a local file and reports progress and results to the observer. The details of the last
 * download (file, version, title, description, importance, size) live in member fields and are
 * saved as name=value lines in a params file under the root directory. Create reloads them through
 * Load, which at start either announces a newer package left by a previous run or deletes a stale
 * one. HandleVersionUpdate keeps a matching download, replaces a different one, or starts a fresh
 * one; market-importance updates skip HTTP and only save params. The mDownloading flag, guarded by
 * the object's monitor, keeps two downloads from running at once, and Create must succeed before
 * GetInstance.
 */
package com.bratenor.core.ver;

import com.bratenor.core.CoreFactory;
import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.file.WfTextFileReader;
import com.bratenor.file.WfTextFileWriter;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.util.WfHttpDownloader;
import com.bratenor.net.util.WfHttpDownloaderObserverItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.ServerTalkerObserverItf;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.xcpt.WfException;

import java.io.IOException;

import wefi.cl.Update;

/// Handles an enquiry from the server regarding an updated version.
public class WfVersionUpdater implements WfHttpDownloaderObserverItf{
	
	//*************************************************************************************
	
	// static 

    /// timeout for the http download.
    private static final int DOWNLOAD_TIMEOUT = 300000;

    /// name of file that holds parameters of new version under download.
    private static final String NEW_VER_PARAMS_FILENAME = "new_ver_params.txt";

    private static final String module = "WfVersionUpdater";

    /**
     * Keys of the params file; SaveParamsFile writes one line per key and ReadParamsFile matches
     * them case-insensitively.
     */
    private static final String TOKEN_FILE = "file";
    
    private static final String TOKEN_VERSION = "version";

    private static final String TOKEN_TITLE = "title";
    
    private static final String TOKEN_DESCRIPTION = "description";

    private static final String TOKEN_IMPORTANCE = "importance";

    private static final String TOKEN_SIZE = "size";

    /// singleton object.
    private static WfVersionUpdater mTheUpdater = null;
	
	// members
    
    /// interface to the owner.
    private ServerTalkerObserverItf mServerTalkerObserver;
    
    /// parameters supplier.
    private ServerTalkerDataSupplierItf mServerTalkerDataSupplier;

    /// Last downloaded file version.
    private long mDownloadedVersion = -1;

    /// Last downloaded file title (according to server).
    private String mDownloadedTitle = "";

    /// Last downloaded file description (according to server).
    private String mDownloadedDescription = "";
    
    /**
     * Importance of the last download; UPI_NO_UPDATE marks that nothing is downloaded, which
     * VersionAlreadyDownloaded relies on.
     */
    private TUpdateImportance mDownloadedImportance = TUpdateImportance.UPI_NO_UPDATE;

    /// Last downloaded file name.
    private String mDownloadedFile;
    
    /// Byte size of downloaded file or zero if not known.
    private int mDownloadedByteSize = 0;

    /// Update details downloaded from server. 
    private Update mUpdateRequest;
    
    /// HTTP downloader of the new version.
    private WfHttpDownloader mDownloader;

    /// Flag indicating the downloader is active.
    private boolean mDownloading = false;

	/**
	 * Builds the singleton and loads the saved params before publishing it, and a second call
	 * throws. Because Load ends with the start-up check, the observer may get
	 * OnNewVersionAvailable during Create.
	 */
	public static WfVersionUpdater Create(ServerTalkerObserverItf serverTalkerObserver, ServerTalkerDataSupplierItf serverTalkerDataSupplier) throws WfException{
		if(mTheUpdater != null){
			throw new WfException("WfVersionUpdater already created");
		}
		WfVersionUpdater updater = new WfVersionUpdater(serverTalkerObserver, serverTalkerDataSupplier);
		updater.Load();
		mTheUpdater = updater;
		return mTheUpdater; 
	}
	
	/**
	 * Throws until Create has succeeded once.
	 */
	public static WfVersionUpdater GetInstance() throws WfException{
		if(mTheUpdater == null){
			throw new WfException("WfVersionUpdater was not created");
		}
		return mTheUpdater;
	}

    /**
     * Server sent an update request. Initiate download if not already downloading
     * @param req - The update request
     */
	public void HandleVersionUpdate(Update req) throws WfException{
		// A null request is ignored without logging.
		if (req==null){
			return;
		}

		// The flags double as the importance code; an unknown code or UPI_NO_UPDATE ends handling
		// here without touching any state.
		int flags = req.getFlags();
		try{
			TUpdateImportance importance = TUpdateImportance.FromIntToEnum(flags);
			if(importance == TUpdateImportance.UPI_NO_UPDATE){
				if (WfLog.mLevel>=2)
					WfLog.Warn(module,"Server sends an update, but says it is not an update");
				return;
			}
		}
		catch(WfException ex){
			if (WfLog.mLevel>=2)
				WfLog.Warn(module,"Version update importance not supported: "+flags);
			return;
		}

		// The busy check and storing the request share the monitor, so a request that arrives
		// mid-download is dropped instead of replacing mUpdateRequest under the running download.
		synchronized(this){
			if(mDownloading){
				if (WfLog.mLevel>=2)
					WfLog.Warn(module, "Already downloading");
				return;
			}
			mUpdateRequest = req;
		}
		if (WfLog.mLevel>=4)
			WfLog.Debug(module,"Server has a new version: "+mUpdateRequest.getWefiVer());
		// With saved params present, compare against the existing package; otherwise start a new
		// download.
		if(VersionAlreadyDownloaded()){
			HandleDownloadedVersion();
		}
		else{
			DownloadNewVersion();
		}
	}	
    
	//**************************************************************************************************
    // WfHttpDownloaderObserverItf members
	@Override
	public void HttpDownloader_OnSizeDetected(int sizeInBytes, WfUnknownItf callerContext){
		if (WfLog.mLevel>=4)
			WfLog.Debug(module,"Downloaded file size in bytes: "+sizeInBytes);
		// Passes the size on to the observer as soon as the downloader learns it.
		mServerTalkerObserver.ServerTalker_OnVersionDownloadSizeFound(sizeInBytes);
	}

	@Override
	public void HttpDownloader_OnRedirect(String url, WfUnknownItf callerContext){
		if (WfLog.mLevel>=4)
			WfLog.Debug(module,"Got redirection: "+url);
	}

	@Override
	public void HttpDownloader_OnDownloadProgress(int byteCount, WfUnknownItf callerContext){
		if (WfLog.mLevel>=4)
			WfLog.Debug(module,"Downloded so far: "+byteCount);
		// Keeps the latest byte count so SaveParamsFile can store it as the size and
		// NotifyVersionAvailable can report it.
		mDownloadedByteSize = byteCount;
		mServerTalkerObserver.ServerTalker_OnVersionDownloadProgress(byteCount);
	}

	@Override
	public void HttpDownloader_OnDownloadComplete(
            String url, TWfHttpResult result, WfUnknownItf callerContext
    ) {
		boolean success = false;
		// The flag is cleared first, so a new request can start even if saving or notifying below
		// fails.
		synchronized(this){
			mDownloading = false;
		}

		// Any result other than WF_HTTP_OK counts as a failure and removes the partial package and
		// the params.
		if (result==TWfHttpResult.WF_HTTP_OK)
			success = true;

        if (!success) {
			if (WfLog.mLevel>=2)
				WfLog.Warn(module,"Downloded failed with result: "+result);
			OnDownloadFailure();
		}
		else {
			// On a save failure SaveDownloadVersionParamsNoThrow has already cleaned up and
			// reported failure, so nothing more is sent here.
			if (SaveDownloadVersionParamsNoThrow()) {
				mServerTalkerObserver.ServerTalker_OnVersionDownloadCompleted(true);
                NotifyVersionAvailable();
			}
		}
	}

    /**
     * Relies on the fields that SaveParamsFile or ReadParamsFile filled in.
     */
    private void NotifyVersionAvailable() {
        mServerTalkerObserver.ServerTalker_OnNewVersionAvailable( 
                mDownloadedFile, mDownloadedVersion, mDownloadedImportance, mDownloadedTitle, mDownloadedDescription, mDownloadedByteSize);
    }

    /**
     * WeFi component started - if a newer version was downloaded on a previous run, notify it. Otherwise delete the old download.
     */
	private void HandleWeFiStart(){
		// Compares the saved version with the running one: a saved 120 against a running 110 is
		// announced, while a saved 110 against 110 or newer removes the package and params.
		if(VersionAlreadyDownloaded()){
			long currentVersion = CoreFactory.GetWeFiVer();
			if(mDownloadedVersion > currentVersion){
				if (WfLog.mLevel>=4)
					WfLog.Debug(module,"Newer version downloaded on previous run");
				mServerTalkerObserver.ServerTalker_OnNewVersionAvailable( 
                        mDownloadedFile, mDownloadedVersion, mDownloadedImportance, mDownloadedTitle, mDownloadedDescription, mDownloadedByteSize);
			}
			else{
				// retry deletion
				try{
					DeleteDownloadedVersion();
				}
				catch(WfException ex){
					if (WfLog.mLevel>=2)
						WfLog.Warn(module, "Failed to delete old version file: " + ex.toString());
				}
			}
		}
	}

	/**
	 * A deletion error is swallowed so that it does not stop the failure report to the observer.
	 */
	private void OnDownloadFailure(){
		try{
			DeleteDownloadedVersion();			
		}
		catch(WfException ex){
		}
		mServerTalkerObserver.ServerTalker_OnVersionDownloadCompleted(false);
	}

	/**
	 * Checks if current download request is the same version as already downloaded file. If so - do nothing. If not, delete current
	 * file, download new one and notify when done
	 * @throws WfException
	 */
	private void HandleDownloadedVersion() throws WfException{
        // A market update has no local file, so for it the package counts as present without a
        // file check.
        boolean packageExists = (mDownloadedImportance == TUpdateImportance.UPI_MARKET) || IsDownloadedFileExist();
        if(packageExists){
			// Same version number: the existing package is kept and the observer is not notified
			// again.
			if(mDownloadedVersion == mUpdateRequest.getWefiVer()){
				if (WfLog.mLevel>=4)
					WfLog.Debug(module,"New version already downloaded");
				return;
			}
			if (WfLog.mLevel>=4)
				WfLog.Debug(module,"New version is different than a one already downloaded. Tossing the old one.");
		}
		else{
			if (WfLog.mLevel>=2)
				WfLog.Warn(module,"Downloaded file deleted");
		}

		// The observer hears the old package is gone before it is deleted and a new download
		// starts; if DeleteDownloadedVersion throws, the download is not started.
		mServerTalkerObserver.ServerTalker_OnDownloadedVersionNoLongerAvailable();
		DeleteDownloadedVersion();
        DownloadNewVersion();
	}

    /**
     * Opens a file manager just for the check; an IOException is rethrown as WfException and the
     * manager is closed in finally.
     */
    private boolean IsDownloadedFileExist() throws WfException{
        FileFactoryItf factory = FileGlobals.GetFactory();
        FileMgrItf fileMgr = factory.CreateFileMgr();

        try{
            fileMgr.Open();
            boolean result = fileMgr.FileExists(mDownloadedFile);
            return result;

        }
        catch(IOException ex){
            throw new WfException(ex.toString());
        }
        finally{
            Close(fileMgr);
        }
    }

    /**
	 * Deletes downloaded update file & parameters file
	 * @throws WfException
	 */
	private void DeleteDownloadedVersion() throws WfException{
		FileFactoryItf factory = FileGlobals.GetFactory();
		FileMgrItf fileMgr = factory.CreateFileMgr();
		try{
			fileMgr.Open();
			// mDownloadedFile may be null here when no params were loaded or they were cleared
			// before.
			if(mDownloadedFile != null && fileMgr.FileExists(mDownloadedFile)){
				fileMgr.DeleteFile(mDownloadedFile);
			}
		}
		catch(IOException ex){
			if (WfLog.mLevel>=2)
				WfLog.Warn(module,"IOException while trying to delete old file version: " + ex.toString());			
		}
		finally{
			// always clean params file
			ClearDownloadedVersionParams(fileMgr);
			Close(fileMgr);
		}
	}

	/**
	 * Resets the in-memory params to the not-downloaded state (importance UPI_NO_UPDATE, version
	 * -1, empty title and description) and deletes the params file.
	 */
	private void ClearDownloadedVersionParams(FileMgrItf fileMgr){
		mDownloadedFile = WfStringUtils.NullString();
		mDownloadedVersion = -1;
		mDownloadedTitle = "";
		mDownloadedDescription = "";
		mDownloadedImportance = TUpdateImportance.UPI_NO_UPDATE;
		DeleteParamFile(fileMgr);
	}

	/**
	 * Setting the flag and starting the HTTP download happen in one synchronized block, so a
	 * concurrent caller sees mDownloading and returns.
	 */
	private void DownloadNewVersion() throws WfException{
		boolean isMarket;
		synchronized(this){
			if(mDownloading){
				if (WfLog.mLevel>=2)
					WfLog.Warn(module, "Already downloading");
				return;
			}
			mDownloading = true;
			// The market path also sets mDownloading; PseudoDownloadMarketVersion clears it again
			// outside this block.
			isMarket = IsMarketVersion();
			if(!isMarket){
				try{
					mDownloadedFile = BuildDownloadedFileName();
					String url = BuildUrl();
					mDownloader = WfHttpDownloader.Create();
					WfUnknownItf nullContext = null;
					mDownloader.Start(url, mDownloadedFile, this, DOWNLOAD_TIMEOUT, nullContext);
				}
				catch(Throwable ex){
					mDownloading = false;
					throw new WfException(ex.toString());
				}
			}
		}
		// Observer callbacks run only after the lock is released.
		if(isMarket){
			PseudoDownloadMarketVersion();
		}
		else{
			mServerTalkerObserver.ServerTalker_OnVersionDownloadStart();
		}
	}
	
	/**
	 * Unknown flags map to UPI_NON_CRITICAL, so only the exact market code selects the market
	 * path.
	 */
	private boolean IsMarketVersion(){
		int flags = mUpdateRequest.getFlags();
		TUpdateImportance importance = ImportanceFromInt(flags);
		return (importance == TUpdateImportance.UPI_MARKET);
	}

	/**
	 * A market update has nothing to fetch: the flag is cleared, the params are saved and the
	 * version is announced. On success OnVersionDownloadCompleted is not sent on this path.
	 */
	private void PseudoDownloadMarketVersion(){
		// simulate closing of downloader
		synchronized(this){
			mDownloading = false;
		}
		if(SaveDownloadVersionParamsNoThrow()){
            NotifyVersionAvailable();
        }
	}

	/**
	 * Creates a file name for the new file to download. File name is created from the new version details server sent. 
	 * Root directory is the one supplied by the data supplier. If such root 
	 * directory is null or empty, default WeFi root directory is used. 
	 * @return - The new file to download
	 * @throws WfException
	 */
	private String BuildDownloadedFileName() throws WfException{
		String dir = mServerTalkerDataSupplier.GetDirForLargeDownloads();
		if(dir==null || dir.length()==0){
			dir = CoreFactory.GetWeFiRootDir();
		}

		dir = WeFiFileUtils.NormalizeDir(dir);
		
		// The file name is the last path segment without its query, appended to the normalized
		// dir; for example a path /dl/pkg.apk?x=1 yields pkg.apk.
		String path = mUpdateRequest.getPath();		
		// The query is cut before the slash search so a slash inside the query cannot select the
		// wrong segment.
		int lastQuestionMark = path.lastIndexOf('?');
		if(lastQuestionMark>=0){
			path = path.substring(0, lastQuestionMark);
		}
		
		int lastSlash = path.lastIndexOf('/');
		if(lastSlash>=0){
			path = path.substring(lastSlash +1);
		}
		
		StringBuilder fileName = new StringBuilder(dir);
		fileName.append(path);
		return fileName.toString();
	}
	
	/**
	 * Build the full URL to the download. Server supllies the HOST, port & path separately. Here they are combined.
	 * @return the full URL of the file to download.
	 * @throws WfException
	 */
	private String BuildUrl() throws WfException{
		String host = mUpdateRequest.getHost();
		String path = mUpdateRequest.getPath();
		short port = mUpdateRequest.getPort();
		// An empty host or a non-positive port throws, while a null path is treated as empty.
		if(host==null || host.length()==0){
			throw new WfException("Host if missing from version update request"); 
		}
		if(path==null){
			path = "";
		}
		if(port<=0){
			throw new WfException("None positive value for port in Update request"); 
		}
		
		StringBuilder url = new StringBuilder("http://");
		url.append(host);
		if(port != 80){
			url.append(':');
			url.append(port);
		}
		
		if(path.length()>0 && path.charAt(0)!='/'){
			url.append('/');
		}
		
		url.append(path);
		return url.toString();
	}

	/**
	 * Deletes the file holding parameters for the new file downloading 
	 * @param fileMgr - FileMgr object
	 */
	private void DeleteParamFile(FileMgrItf fileMgr){
		// A null manager is skipped, and delete errors are only logged, so callers running this
		// from finally blocks go on.
		if(fileMgr!=null){
			String paramFileName = ParamFileName();
			try {
				if (fileMgr.FileExists(paramFileName))
					fileMgr.DeleteFile(ParamFileName());
			} catch (IOException e) {
				if (WfLog.mLevel>=2)
					WfLog.Warn(module, "Failed to delete param file \"" + paramFileName + "\": " + e.toString());
			}
		}
	}
	
	//**************************************************************************************************
	// reboot cycle 
	
	private boolean VersionAlreadyDownloaded(){
		// Importance is the marker for saved params: ReadParamsFile sets it and
		// ClearDownloadedVersionParams resets it. A params file with no importance line leaves it
		// at UPI_NO_UPDATE, so it counts as not downloaded.
		return (mDownloadedImportance != TUpdateImportance.UPI_NO_UPDATE);
	}
	
	private WfVersionUpdater(ServerTalkerObserverItf serverTalkerObserver, ServerTalkerDataSupplierItf serverTalkerDataSupplier){
		mServerTalkerObserver = serverTalkerObserver;
		mServerTalkerDataSupplier = serverTalkerDataSupplier;
	}
	
	/**
	 * Reads the params file if it exists; a missing required param, or a missing package file for
	 * a non-market update, becomes an IOException that deletes the package and params.
	 * HandleWeFiStart runs in finally after the files are closed, whether loading worked or not.
	 */
	private void Load() throws WfException{
        WfTextFileReader f = null;
        FileFactoryItf factory = FileGlobals.GetFactory();
        FileMgrItf fileMgr = factory.CreateFileMgr();

        try{
            fileMgr.Open();
            String fileName = ParamFileName();
            if (fileMgr.FileExists(fileName)) {
                f = WfTextFileReader.Create(fileMgr);
                f.Open(fileName);

                // note: if everything was read and parsed correctly, mDownloadedFile and mDownloadedVersion are set, otherwise -
                // an exception would be thrown. 
                ReadParamsFile(f);
                // Market updates have no package file, so only other importances need the file to
                // exist.
                if(mDownloadedImportance != TUpdateImportance.UPI_MARKET && !fileMgr.FileExists(mDownloadedFile)){
                	throw new IOException("Downloaded version file not found");
                }
            }
        }
        catch(IOException ex){
            DeleteDownloadedVersion();
            if (WfLog.mLevel>=2)
                WfLog.Warn(module, "Failed to load version params: " + ex.toString());
        }
        finally{
            Close(fileMgr, f);
            HandleWeFiStart();
        }
	}
	
	/**
	 * Returns false after reporting the failure through OnDownloadFailure, which deletes the
	 * package and params; callers announce the version only on true.
	 */
	private boolean SaveDownloadVersionParamsNoThrow(){
		boolean result = true;
		try{
			SaveDownloadedVersionParams();
		}
		catch(WfException ex){
			if (WfLog.mLevel>=1)
				WfLog.Err(module,"Got exception saving version params: "+ex.toString());
			OnDownloadFailure();
			result = false;
		}
		return result;
	}
	
    /**
     * Replace rewrites the params file from scratch; on IOException the file and version fields
     * are reset before rethrowing as WfException.
     */
    private void SaveDownloadedVersionParams() throws WfException {
        WfTextFileWriter f = null;
        FileFactoryItf factory = FileGlobals.GetFactory();
        FileMgrItf fileMgr = factory.CreateFileMgr();

        try {
            fileMgr.Open();
            String fileName = ParamFileName();
            f = WfTextFileWriter.Create(fileMgr);
            f.Replace(fileName);
            SaveParamsFile(f);
        }
        catch (IOException ex) {
            mDownloadedFile = WfStringUtils.NullString();
            mDownloadedVersion = -1;
            throw new WfException(ex.toString());
        }
        finally {
            Close(fileMgr, f);
        }
    }

    /**
     * Parses name=value lines; lines with no '=' or starting with '=' are skipped, and the value
     * keeps everything after the first '=', so title=a=b gives a=b. A bad version or size keeps
     * the previous value, while a bad importance falls back to UPI_NON_CRITICAL.
     */
    private void ReadParamsFile(WfTextFileReader f) throws IOException{
        while (true) {
            String line = f.ReadLine();
            if (null == line) 
            	break;
            
            // parse the line in the form: param-name=param-value
            int equalsPos = line.indexOf('=');
            if (equalsPos > 0) {
                String name = line.substring(0, equalsPos);
                String value = line.substring(equalsPos+1);

                if (name.equalsIgnoreCase(TOKEN_FILE)) {
                    mDownloadedFile = value;
                }
                else if (name.equalsIgnoreCase(TOKEN_VERSION)) {
                    try {
                        mDownloadedVersion = Long.parseLong(value);
                    }
                    catch (Throwable ex) {
                        if (WfLog.mLevel>=2)
                            WfLog.Warn(module,"Bad version in params file: \"" + value + '"');
                    }
                }
                else if(name.equalsIgnoreCase(TOKEN_TITLE)){
                	mDownloadedTitle = value;
                }
                else if(name.equalsIgnoreCase(TOKEN_DESCRIPTION)){
                	mDownloadedDescription = value;
                }
                else if(name.equalsIgnoreCase(TOKEN_IMPORTANCE)){
                	try{
                		mDownloadedImportance = TUpdateImportance.FromIntToEnum(Integer.parseInt(value));
                	}
                	catch(Throwable ex){
                		mDownloadedImportance = TUpdateImportance.UPI_NON_CRITICAL;
                		if (WfLog.mLevel>=2)
                			WfLog.Warn(module,"Corrupted version params file: Bad version number");
                	}
                }
                else if(name.equalsIgnoreCase(TOKEN_SIZE)){
                	try{
                		mDownloadedByteSize = Integer.parseInt(value);
                	}
                	catch(Throwable ex){
                		if (WfLog.mLevel>=2)
                			WfLog.Warn(module,"Bad size in params file: \"" + value + '"');
                	}
                }
            }
        }

        // File and version are required; title, description, importance and size are optional.
        if(mDownloadedFile==null || mDownloadedVersion<0){
        	throw new IOException("Corrupted version params file: Param is missing");
        }
    }

    /**
     * Copies the request into the fields before writing, so the in-memory state matches the file.
     * The importance line stores the raw flags, which ReadParamsFile maps again on load.
     */
    private void SaveParamsFile(WfTextFileWriter f) throws IOException {
        mDownloadedVersion = mUpdateRequest.getWefiVer();
        String version = Long.toString(mDownloadedVersion);
    	String size = Integer.toString(mDownloadedByteSize);
        mDownloadedTitle = SafeString(mUpdateRequest.getTitle());
        mDownloadedDescription = SafeString(mUpdateRequest.getDescr());
        int flags = mUpdateRequest.getFlags();
        String importanceString = Integer.toString(flags);
    	mDownloadedImportance = ImportanceFromInt(flags);

        WriteParamLine(f, TOKEN_FILE, mDownloadedFile);
        WriteParamLine(f, TOKEN_VERSION, version);
        WriteParamLine(f, TOKEN_TITLE, mDownloadedTitle);
        WriteParamLine(f, TOKEN_DESCRIPTION, mDownloadedDescription);
        WriteParamLine(f, TOKEN_IMPORTANCE, importanceString);
        WriteParamLine(f, TOKEN_SIZE, size);
    }
    
    private static void WriteParamLine(WfTextFileWriter f, String name, String value) 
    throws IOException {
        StringBuilder sb = new StringBuilder(name);
        sb.append('=').append(value);
        f.WriteLine(sb.toString());
    }

    /**
     * The params file is always under the root dir, independent of the download dir chosen by
     * BuildDownloadedFileName.
     */
    private static String ParamFileName(){
        StringBuilder sb = new StringBuilder( CoreFactory.GetWeFiRootDir() );
        sb.append(NEW_VER_PARAMS_FILENAME);
        return sb.toString();
    }
    
	/**
	 * A close error on the reader is ignored so the manager is still closed.
	 */
	private static void Close(FileMgrItf fileMgr, WfTextFileReader f){
		if(f!=null){
			try { f.Close(); } catch (IOException e) {}
		}
		Close(fileMgr);
	}

	private static void Close(FileMgrItf fileMgr, WfTextFileWriter f){
		if(f!=null){
			try { f.Close(); } catch (IOException e) {}
		}
		Close(fileMgr);
	}

	private static void Close(FileMgrItf fileMgr){
		if(fileMgr!=null){
			fileMgr.Close();
		}
	}
	
	private static String SafeString(String s){
		return (s==null) ? "" : s;
	} 
	
	/**
	 * Maps an unknown code to UPI_NON_CRITICAL and logs it instead of throwing, so callers always
	 * get a value.
	 */
	private static TUpdateImportance ImportanceFromInt(int value){
		TUpdateImportance importance;
		
		try{
			importance = TUpdateImportance.FromIntToEnum(value);
		}
		catch(WfException ex){
			if (WfLog.mLevel>=2)
				WfLog.Warn(module, "Unknown importance value: "+value);
			importance = TUpdateImportance.UPI_NON_CRITICAL;
		}
		return importance;
	}
}
