/*
 * Static helpers for a Wi-Fi client on Android: hex checks for WEP keys, a 64-bit id built from
 * two string hashes, SD card space queries, and compact stack-trace strings for one or all
 * threads. They also map NetworkInfo detailed states onto SupplicantState values, clean up files
 * recursively around a fixed keep list, and build storage paths. hashThreadStackTrace chains the
 * stack-trace formatter into createUniqueId, and eraseAllFiles keeps the files named by
 * getFilesExceptions. The class holds no state; the SD queries and getExternalStorage read
 * Environment on each call.
 */
package com.bratenor.infra;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.os.Environment;
import android.os.StatFs;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

import java.io.File;
import java.util.Map;

public class WeFiUtil {

	private static final String EXTERNAL_STORAGE_FOLDER_NAME = "WeFi";
	public static final String LINE_SEPERATOR = "\r\n";
	private static final String CROSS_PLATFORM_FOLDER_NAME = "CrossPlatform";
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger (LogSection.UTILS);

	/* Check wep key if it is HEX or not */
	public static boolean isHexWepKey(String wepKey) {
		// Null and empty keys are false, and only keys of length 10, 26 or 58 are checked as hex,
		// so a 10-digit hex string is true while a 12-digit one is false.
		boolean result = false;
		if (!((wepKey == null)||(wepKey.equals("")))){
			int len = wepKey.length();
			if (len == 10 || len == 26 || len == 58) {
				result = WeFiUtil.isHex(wepKey);
			}
		}
		return result;
	}

	/* Check if value is HEX or not */
	public static boolean isHex(String key) {
		// Starts true for any non-empty key and turns false at the first character outside 0-9,
		// A-F and a-f; e.g. "1aF" is true and "1g" is false, while null and empty give false.
		boolean result = false;
		if (!((key == null)||(key.equals("")))){
			result = true;
			for (int i = key.length() - 1; i >= 0; i--) {
				char c = key.charAt(i);
				if ((c >= '0') && (c <= '9')) {
					continue;
				}
				if ((c >= 'A') && (c <= 'F')) {
					continue;
				}
				if ((c >= 'a') && (c <= 'f')) {
					continue;
				}

				result = false;
				break;
			}
		}

		return result;
	}

	public static Long createUniqueId(String txt){
		// The high 32 bits are String.hashCode and the low 32 bits the sum of squared chars; e.g.
		// "abc" gives high 96354 and low 9409+9604+9801 = 28814. A null txt throws
		// NullPointerException.
		return fuse(txt.hashCode(), createSimpleHash(txt));
	}

	// combines two int into one long
	public static Long fuse(int high, int low) {
		/*
		  1- bitwise-AND with 0xFFFFFFFFL keeps only the lower 32 bits of each value (no sign extension).
		  2- The high value is shifted 32 bits to the left, into the upper 32 bits of the long.
		  3- bitwise-OR with the low value combines the upper and lower halves into one long
		 */
		long res = ((long) high & 0xFFFFFFFFL) << 32 | ((long) low & 0xFFFFFFFFL);
		// For example, fuse(-1, 1) is 0xFFFFFFFF00000001; without the mask, a low value of -1
		// would sign-extend and set every upper bit.
		return res;
	}

	// eg. result for "abc" = a*a + b*b + c*c
	public static int createSimpleHash(String txt){
		// Empty text gives 0, and sums for long strings wrap around within int, so the result can
		// be negative.
		int result = 0;
		for(int i=0;i<txt.length();i++){
			result += (int)txt.charAt(i) * (int) txt.charAt(i);
		}

		return result;
	}

	/**
	 * Returns true when the available share is lower than perecent. For example, 300 of 1000 MB
	 * is 30%, so with 20 it returns false. Returns false when no card is mounted or the total is 0.
	 */
	public static boolean isSdPercentSpaceLeftLowerThen(int perecent) {
		boolean res = false;
		double mbAvl = WeFiUtil.getMegabytesAvailableOnSd();
		double totalMB = WeFiUtil.getTotalMegabytesOnSd();

		if(totalMB != 0){
			// The division is done in double, so fractions count; e.g. 150 of 1000 MB is 15.0%,
			// which is lower than 20.
			double percentOnSd = (mbAvl / totalMB) * 100.0;
			if(percentOnSd < perecent){
				res = true;
			}
		}
		return res;
	}

	public static long getTotalMegabytesOnSd() {
		long ret = 0;
		if (WeFiUtil.isExternalMemPresent()) {
			// Block size and count are widened to long before multiplying, so a large card does
			// not overflow int; e.g. 4096 * 8,000,000 bytes / 1,048,576 = 31,250 MB. Returns 0
			// when nothing is mounted.
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			ret = (long) stat.getBlockSize() * (long) stat.getBlockCount() / (1024 * 1024); //Finds and returns the total space on SD card
		}

		return ret;
	}

	public static long getMegabytesAvailableOnSd() {
		long ret = 0;
		if (WeFiUtil.isExternalMemPresent()) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Uses the blocks available to applications, with the same long widening and
			// truncation to whole megabytes.
			ret = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks() / (1024 * 1024); //Finds and returns the available space on SD card
		}

		return ret;
	}

	public static boolean isExternalMemPresent() {
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}

	/**
	 * Lists up to 9 frames of the current thread after skipping 3 + offsetMethod frames; the
	 * no-argument form below uses offset 1.
	 */
	public static String getStackTraceStr(int offsetMethod) {
	    return getStackTraceStr(9, offsetMethod, Thread.currentThread().getStackTrace());
	}
	
    public static String getStackTraceStr() {
        return getStackTraceStr(9, 1, Thread.currentThread().getStackTrace());
    }

    /**
     * Scans the current stack from index 3 and returns the first frame whose class name does not
     * contain errorReportClassname, as Class.method(File line). Returns an empty string when every
     * frame matches or the stack has 3 frames or fewer.
     */
    public static String getStackTraceExceptionCallingMethodStr(String errorReportClassname) {
        StackTraceElement[] trcElms = Thread.currentThread().getStackTrace();
        StringBuilder res = new StringBuilder();
        if(trcElms.length > 3){ // 3 is offset for trcElms
            for(int i=3;i < trcElms.length; i++){
                StackTraceElement traceElem = trcElms[i];
                if(!traceElem.getClassName().contains(errorReportClassname)){
                    res.append(traceElem.getClassName()).append(".").append(traceElem.getMethodName()).append("(").append(traceElem.getFileName()).append(" ").append(traceElem.getLineNumber()).append(")");
                    break;
                }
            }
        }

        return res.toString();
    }

    // Skips the first 3 + offsetMethod frames and lists up to numOfMethodsBack frames after them
    public static String getStackTraceStr(int numOfMethodsBack, int offsetMethod, StackTraceElement[] trcElms) {
        int offset = 3 + offsetMethod;
        StringBuilder res = new StringBuilder();

        int lastIdx = offset + numOfMethodsBack;
        if(lastIdx > trcElms.length){
            lastIdx = trcElms.length;
        }
        for (int i = offset; i < lastIdx; i++) {
            String classSimpleName = trcElms[i].getClassName();
            int dotIdx = classSimpleName.lastIndexOf(".");
            classSimpleName = classSimpleName.substring(dotIdx + 1);
            res.append(classSimpleName).append(".").append(trcElms[i].getMethodName()).append("(").append(trcElms[i].getLineNumber()).append("<");
        }

        return res.toString();
    }
    
  /**
   * Builds one line per live thread: name(id): followed by at most its top 18 frames, each written
   * as Class.method(line)-> with full class names.
   */
  public static String allThreadsStack()	{
	    Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
	    StringBuilder retVal = new StringBuilder();
	    for(Thread trd: map.keySet())	{
	    	StackTraceElement[] stk = map.get(trd);
	    	retVal.append(trd.getName()).append("(").append(trd.getId()).append("): ");
	    	if(stk != null)	{
	    		int length = 18;
	    		if(stk.length < length)	{
	    			length = stk.length;
	    		}
	    		for (int i = 0; i < length; i++)	{
	    			String className = stk[i].getClassName();
	    			String method = stk[i].getMethodName();
	    			int line = stk[i].getLineNumber();
	    			retVal.append(className).append(".").append(method).append("(").append(line).append(")->");
	    		}
	    		
	    	}
	    	retVal.append("\n");
	    }
	    
	    return retVal.toString();
	}
  
  // returns -1 if not found such thread
  public static long hashThreadStackTrace(String threadName)	{
	    // Hashes the top 9 frames, after skipping 4, of the first thread whose name contains
	    // threadName, through getStackTraceStr and createUniqueId. Which of several matching
	    // threads is taken depends on the map's iteration order.
	    Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
	    long stackHash = -1;
	    for(Thread trd: map.keySet())	{
	    	if(trd.getName().contains(threadName)){
	    		String thrdStack;
	    		thrdStack = WeFiUtil.getStackTraceStr(9, 1, trd.getStackTrace());
	    		stackHash = WeFiUtil.createUniqueId(thrdStack);
	    		break;
	    	}
		}
	    return stackHash;
  }
  
	/**
	 * Maps the connection phases, including the still-in-progress AUTHENTICATING, CONNECTING and
	 * OBTAINING_IPADDR, to COMPLETED, and the disconnect phases to DISCONNECTED. Any state not
	 * listed is logged and mapped to INVALID, and a null state throws NullPointerException at the
	 * switch.
	 */
	public static SupplicantState convertFrom(NetworkInfo.DetailedState state)	{
		SupplicantState supplicantState = null;
		
		switch(state)	{
		case AUTHENTICATING:	
		case CONNECTING:
		case OBTAINING_IPADDR:
		case CONNECTED:
			supplicantState = SupplicantState.COMPLETED;
			break;
		case DISCONNECTING:
		case DISCONNECTED:
		case FAILED:
			supplicantState = SupplicantState.DISCONNECTED;
			break;
		case IDLE:
			supplicantState = SupplicantState.INACTIVE;
			break;
		case SCANNING:
			supplicantState = SupplicantState.SCANNING;
			break;
		case SUSPENDED:
			supplicantState = SupplicantState.DORMANT;
			break;
		default:
			LOG.w("Can't convert from unknown state: ",state," returning INVALID");
			supplicantState = SupplicantState.INVALID;
			break;
		}
		
		return supplicantState;
	}

	/**
	 * Deletes every regular file under dir, recursing into subdirectories, except names in the
	 * keep list, which are compared case-insensitively; directories themselves are never removed.
	 * A failure on one entry is logged and the loop goes on, while a dir that cannot be listed
	 * gives null objects and the outer catch logs the resulting exception.
	 */
	public static void eraseAllFiles(File dir) {
		try
		{
			File[] objects = dir.listFiles();
			LOG.i("eraseAllFiles: exploring ", dir.getPath(),", objects=",(objects==null ? "null" : String.valueOf(objects.length)));
			// The keep list is rebuilt on each recursive call, so the engine version is read once
			// per directory.
			String[] exceptionsList = getFilesExceptions();
			boolean success;
			for (File f : objects)
			{
				try {
					if (f.isFile() && !isInList(f, exceptionsList))
					{
						try {
							success = f.delete();
							LOG.i("eraseAllFiles: ", f.getName(), " removed: ", success);
						} catch(Exception e){
							LOG.w("Could not erase file ", f.getPath(), ", err=", e.toString());
						}
					}

					else if (f.isDirectory())
					{
						eraseAllFiles(f);
					}
				}catch (Exception e)	{
					LOG.e("ERROR in eraseAllFiles: ",e.toString());
				}
			}
		}catch (Exception e){
			LOG.e("ERROR in eraseAllFiles: ",e.toString());
		}
	}
	
	private static boolean isInList(File f, String[] list) {
		boolean result = false;
		if(list!=null){
			for (String exception: list){
				// Matches the whole name, so e.g. General.INI is kept but general.ini.bak is not.
				if (f.getName().toLowerCase().equals(exception.toLowerCase())){
					return true;
				}
			}
		}
		return result;
	}

	private static String[] getFilesExceptions() {
		String fileName = getCurrentEnvChangedFileName();
		// Keeps general.ini, libwefiJni.so and the EnvChanged file for the current engine version;
		// EnvChanged files named for other versions are deleted.
		String[] exceptions = {"general.ini","libwefiJni.so",fileName};
		return exceptions;
	}

	public static String getCurrentEnvChangedFileName() {
		return BaseUtil.buildStr("EnvChanged.",WeFiOverridePrefsDefaults.engine_getEngineVersion());
	}

    public static String getHomeDir(Context ctx)    {
        // Strips the text /cache from the cache directory path, e.g. /data/data/app/cache becomes
        // /data/data/app; replace removes every occurrence, not only the last segment.
        return ctx.getCacheDir().getAbsolutePath().replace("/cache", "");
    }

	public static String getInternalCrossPlatformStorageLocation(Context ctx){
		// Context.getDir creates the private directory if needed and returns its path.
		return ctx.getDir(CROSS_PLATFORM_FOLDER_NAME, Context.MODE_PRIVATE).getPath();
	}

	public static String getExternalCrossPlatformStorageLocation(){
		return getExternalStorage() + "/" + CROSS_PLATFORM_FOLDER_NAME;
	}

	/**
	 * Returns the absolute path of the WeFi folder at the external storage root, or null when
	 * storage is not mounted.
	 */
	public static String getExternalStorage(){
		String targetDir = null;
		String externalStorageState = Environment.getExternalStorageState();
		boolean externalStorageReady =
				Environment.MEDIA_MOUNTED.equals(externalStorageState);
		if (externalStorageReady){
			File external = Environment.getExternalStorageDirectory();
			File downloadDir = new File(external, EXTERNAL_STORAGE_FOLDER_NAME);
			// mkdirs creates the folder on first use; its result is not checked, so the path is
			// returned even if creation failed.
			downloadDir.mkdirs();
			targetDir = downloadDir.getAbsolutePath();
		}
		return targetDir;
	}
}
