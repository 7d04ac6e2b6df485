/*
 * Captures logcat output on a background thread, keeps only lines matching the shared filter list,
 * and stores them in numbered gzip files inside a per-run directory. The constructor prepares the
 * directories: it removes the oldest earlier run directory, creates a new one named by the current
 * time in milliseconds, and makes sure the zip directory exists. run() appends kept lines to a
 * static buffer. When the buffer reaches the length threshold, dumpLogToZip() rotates the numbered
 * files and writes the buffer as file 0. The buffer and its lock are static so SendLogsTask can
 * read lines not yet dumped.
 */
package com.bratenor.monitor.infra;

import android.util.Log;

import com.bratenor.base.BaseUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

public class LogListener implements Runnable {
	
	/**
	 * Initial capacity, in characters, of each fresh buffer; the builder grows past it as needed.
	 */
	private static final int LOG_BUFFER_SIZE = 8*1024;
	/**
	 * Dump threshold counted in buffered characters, not in compressed bytes.
	 */
	private static final int LOG_FILE_LENGTH = 1000000;
	/**
	 * updateLastLogName caps the rotation count at one less than this, so file indices stay
	 * between 0 and 3.
	 */
	private static final int MAX_LOG_FILES_ALLOWED = 4;
	
	// Variables for re-log must be synchronized via this object
    public static final Object UNSAVED_LOG_BUFFER_ACCESS = new Object();
	
    /**
     * Number of numbered files in the current directory that the next rotation must shift up by
     * one.
     */
    private int mLastLogFileCount = 0;
    /**
     * Static, and replaced by a new builder on each dump, so readers must fetch it through
     * getUndumpedLog while holding UNSAVED_LOG_BUFFER_ACCESS.
     */
    private static StringBuilder mLogContents;
	private File mLogDirectory;
	private BaseSpecificInfo m_specInfo;

    public LogListener(BaseSpecificInfo specInfo) {
    	m_specInfo = specInfo;
    	// Runs before the new directory is created, so the current run's directory is never the
    	// one removed.
    	deleteOldLogDirectory();
		createNewLogDirectory();
		createZipDirectory();
    }
    
    private boolean shouldBeAdded(String line) {
    	// The line is lowercased before the substring test, and a single matching filter is enough
    	// to keep it.
    	String checkLine = line.toLowerCase();
    	for (String filter : BaseUtil.COMMON_WEFI_FILTERS) {
    		if (checkLine.contains(filter)) {
    			return true;
    		}
    	}
    	return false;
	}
    
    // Reads the logcat output, keeps the filtered lines and dumps them to zip files when the buffer is full.
    public void run() {
    	Log.d(m_specInfo.getLogTag(), "LogListner start run");
		BufferedReader logReader = null;
        boolean toStop = false;
		try {
            // Create the referenced by variable for appending characters:
            mLogContents = new StringBuilder(LOG_BUFFER_SIZE);
            
            // Now we are ready to fetch the data:
            ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            commandLine.add("-v");
            commandLine.add("time");
            
            // No filter arguments are passed, so every logcat line arrives here and shouldBeAdded
            // does the selection.
            Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));   
          
            logReader = new BufferedReader(new InputStreamReader(process.getInputStream()));    

            // The loop ends when the thread is interrupted or an exception escapes. At end of
            // stream it polls every 100 ms.
            while (!toStop && !Thread.currentThread().isInterrupted()) {
                // readLine blocks until a line arrives, so the interrupt flag is only checked
                // between lines.
                String line = logReader.readLine();
                if (line != null) {
                    if (shouldBeAdded(line)) {
                        synchronized (UNSAVED_LOG_BUFFER_ACCESS) {
                            mLogContents.append(line);
                            mLogContents.append(BaseMonitorService.LINE_SEPARATOR);
                        }
                        BaseMonitorService.lastWriteToLogTime = new Timestamp(System.currentTimeMillis());
                        // Check if there is an overflow in the StringBuilder
                        if (mLogContents.length() >= LOG_FILE_LENGTH) {
                            dumpLogToZip();
                        }
                    }
                } else {

                    try {
                        Thread.sleep(100);
                    } catch(InterruptedException e) {
                        // Thread.sleep clears the interrupt status when it throws, so this flag is
                        // what ends the loop.
                        toStop = true;
                        Log.e(m_specInfo.getLogTag(), "LogListner InterruptedException: stop the log listener thread");
                    }
                }
             }

            
        } catch (IOException e) {
            Log.e(m_specInfo.getLogTag(), "LogListner run exception: " + Log.getStackTraceString(e));
        } catch (Throwable e) {
        	Log.e(m_specInfo.getLogTag(), "LogListner run exception: " + Log.getStackTraceString(e));
		} finally {
			if (logReader != null) {
				try {
					logReader.close();
				} catch (IOException e) {
					Log.e(m_specInfo.getLogTag(), "LogListner run exception: " + Log.getStackTraceString(e));
				}
			}
		}
        
        Log.e(m_specInfo.getLogTag(), "LogListner finished ");
    }
    
    /**
     * Called only from run() once the buffer reaches LOG_FILE_LENGTH. Rotation frees index 0
     * first. The contents are then written and swapped for an empty builder inside one lock, so a
     * concurrent reader sees either the full buffer or the empty one.
     */
    private void dumpLogToZip() throws FileNotFoundException, IOException {
        OutputStreamWriter osw = null;
        try {
            // Get the new log file:
            File file = getNewLogFile();
            
            // Create a new gzip file:
            FileOutputStream fos = new FileOutputStream(file);
            GZIPOutputStream gzipOutput = new GZIPOutputStream(fos);
            osw = new OutputStreamWriter(gzipOutput);
            
            synchronized (UNSAVED_LOG_BUFFER_ACCESS) {
                // Write out the buffered log
                osw.write(mLogContents.toString());
                
                // Reset the log buffer
                mLogContents = new StringBuilder(LOG_BUFFER_SIZE);
            }
            
            Log.i(m_specInfo.getLogTag(), String.format("Saving logs to zip file {name=%s}", file.getName()));

        } finally {
            if (osw != null) {
                // Closing the writer also finishes the gzip stream and closes the file stream
                // beneath it.
                osw.close();
            }
        }
    }

    private File getLogFile(int fileCount) {
        // Index 0 is the newest file and higher indices are older ones.
        String logFilename = "wefi_monitor." + fileCount + ".gz";
        
        File logFile = new File(mLogDirectory, logFilename);
        return logFile;
    }
    
    private File getNewLogFile() {
    	// Rotation must come first so the previous file 0 is renamed to 1 before index 0 is
    	// written again.
    	rotateLogFiles();
    	return getLogFile(0);
    }
    
    private void rotateLogFiles() {
        boolean result = true;
        
    	// Runs from the highest index down, so each rename targets a name already vacated.
    	// Example: with a count of 2, file 1 becomes 2, then file 0 becomes 1, and the count rises
    	// to 3.
    	for (int i=mLastLogFileCount-1; i>=0; i--) {
			File logFile = getLogFile(i);
			File newName = getLogFile(i+1);

	    	result = (result && logFile.renameTo(newName));

	    	Log.v(m_specInfo.getLogTag(), 
					String.format("Rotated log file {oldName=%s, newName=%s}", logFile.getName(), newName.getName()));
		}
    	
    	updateLastLogName();
	}
    
    private void updateLastLogName() {
    	// From the fourth dump on, the count stays at 3, so file 3 is never renamed and file 2 is
    	// renamed onto its name.
    	if (mLastLogFileCount < (MAX_LOG_FILES_ALLOWED-1)) {
    		mLastLogFileCount++;
    	}
    }

    /**
     * Returns the live builder, not a copy; it is null until run() has started.
     */
    public static StringBuilder getUndumpedLog() {
        return mLogContents;
    }
    
    /**
     * Deletes depth first, because File.delete fails on a directory that is not empty.
     */
    private boolean recursiveDeleteDirectory(File directory) {
    	boolean res = true;
    	
    	if (!directory.isDirectory()) {
    		// A plain file is deleted directly:
    		res = (res && directory.delete());
    		Log.v(m_specInfo.getLogTag(), String.format("Deleting file {%s, res=%b}", directory.getName(), res));
    	} else {    
    		Log.v(m_specInfo.getLogTag(), String.format("Deleting files in directory {%s}:", directory.getName()));
    			
			// First delete all the sub directories, if any:
			File[] files = directory.listFiles();
			for (File file : files) {
				res = (res && recursiveDeleteDirectory(file));
	    	}
			res = (res && directory.delete());
			
			Log.v(m_specInfo.getLogTag(), String.format("Deleting directory {%s, res=%b}", directory.getName(), res));
    	}
    	
    	return res;
    }
    
    private void deleteOldLogDirectory() {
    	File logDirectory = m_specInfo.getLogDirectory();
    	
		// Only subdirectories count here; they are the per-run directories named by their creation
		// time in milliseconds.
		File[] dirs = logDirectory.listFiles(new FileFilter() {
			public boolean accept(File dir) {
				return dir.isDirectory();
			}
		});
		
    	// Runs only when at least two run directories exist, and removes just the oldest one on
    	// each start.
    	if ((dirs != null) && (dirs.length > 1)) {
    		// File sorting compares path names, and names with the same number of digits sort
    		// oldest first.
    		Arrays.sort(dirs);
    		File oldestDir = dirs[0];
    		recursiveDeleteDirectory(oldestDir);
    		Log.d(m_specInfo.getLogTag(), String.format("Deleting previous log directory {%s}", oldestDir.getName()));
    	}
    }

	private void createNewLogDirectory() {
		long currentTime = System.currentTimeMillis();
		File logDirectory = m_specInfo.getLogDirectory();
		// Naming by milliseconds makes later runs sort after earlier ones, both here and in
		// SendLogsTask.
		mLogDirectory = new File(logDirectory, String.valueOf(currentTime));
		mLogDirectory.mkdirs();
		Log.d(m_specInfo.getLogTag(), String.format("Create new log directory {%s}", String.valueOf(currentTime)));
	}
    
    private void createZipDirectory() {
		File zipDir = m_specInfo.getZipDirectory();
		// SendLogsTask writes its combined archives into this directory.
		zipDir.mkdirs();
	}
    
}
