/*
 * Builds gzip archives of the collected logs and offers them through the system mail chooser.
 * run() sorts the per-run subdirectories of the log directory. For each one,
 * prepareLogFileForSending merges its numbered files, oldest first, and LogListener's unsaved
 * buffer into a new timestamped archive, then trims old archives. A separately supplied logger
 * file is attached only if it was modified within the last five minutes. After the chooser starts,
 * an optional Handler receives FINISH_MSG.
 */
package com.bratenor.monitor.infra;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SendLogsTask implements Runnable {

	/**
	 * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
	 */
	private static final long ZIPPED_FILE_LAST_MODIFY_ALLOWED = 5*60*1000;
	/**
	 * Message code sent to the optional handler once the mail chooser has been started.
	 */
	private static final int FINISH_MSG = -100;
	private SpecificAppInfo m_appInfo;
	private File m_fileLoggerPath;
	private Handler m_handler = null;
	
	public SendLogsTask() {
	}
	
	public SendLogsTask(Handler h, SpecificAppInfo appInfo, File fileLoggerPath) {
		m_handler = h;
		m_appInfo = appInfo;
		m_fileLoggerPath = fileLoggerPath;
	}
	
	public SendLogsTask(SpecificAppInfo appInfo, File fileLoggerPath) {
		m_appInfo = appInfo;
		m_fileLoggerPath = fileLoggerPath;
	}

	@Override
	public void run() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		
		if (m_appInfo.shouldAttachFile()) {
			File logDirectory = m_appInfo.getLogDirectory();
	    	
        	// Sort all the directories, the last is the recent:
			File[] dirs = logDirectory.listFiles(new FileFilter() {
				public boolean accept(File dir) {
					return dir.isDirectory();
				}
			});
			
			// Get zipped files from last directory and older ones:
	    	if ((dirs != null) && (dirs.length > 0)) {
	    		// Sorting by the millisecond names attaches archives from the oldest run to the
	    		// newest.
	    		Arrays.sort(dirs);
	    		for (int i=0; i<dirs.length; i++) {
		    		// A null result means writing failed, and that directory adds no attachment.
		    		Uri logsFileUri = prepareLogFileForSending(dirs[i]);
					if (logsFileUri != null) {
						Log.d(m_appInfo.getLogTag(), "attach zip file to mail: " + logsFileUri.toString());
						uris.add(logsFileUri);
					}
	    		}
	    	}
		}
		
		// Add error files path:
		if (m_fileLoggerPath != null) {
			long lastModified = m_fileLoggerPath.lastModified();
			// Example: a file modified 200000 ms ago is attached, while one modified 300000 ms ago
			// or earlier is not.
			if ((System.currentTimeMillis() - lastModified) < ZIPPED_FILE_LAST_MODIFY_ALLOWED) {
				uris.add(Uri.fromFile(m_fileLoggerPath));
			}
		}

        // Sent even when uris is empty, in which case the mail carries no attachment.
        email(m_appInfo.getMailAddress(), m_appInfo.getMailSubject(), uris);
        if (m_handler != null) {
        	m_handler.sendEmptyMessage(FINISH_MSG);
        }
	}

	private Uri prepareLogFileForSending(File logDir) {
		Uri fileUri = null;
		OutputStreamWriter osw = null;
    
		try {
			StringBuilder zipFileName = new StringBuilder("wefi_logs_");
			// Two archives made within the same millisecond would get the same name, which the
			// existence check below handles by deleting the older file.
			zipFileName.append(System.currentTimeMillis()).append(".txt.gz");
			
			File zipDir = m_appInfo.getZipDirectory();
			File outputFile = new File(zipDir, zipFileName.toString());
			if (outputFile.exists() == true) {
				outputFile.delete();
			}
			
	        FileOutputStream fos = new FileOutputStream(outputFile);
	        GZIPOutputStream gzos = new GZIPOutputStream(fos);
	        osw = new OutputStreamWriter(gzos);
            
	        // Pour all files to the zip
	        pourAllLogsToZipFile(osw, logDir);
	        // Holding the lock keeps LogListener from appending to or replacing the buffer while
	        // it is written.
	        synchronized(LogListener.UNSAVED_LOG_BUFFER_ACCESS) {
	        	pourCurrentLogBuffer(osw);
            }
	        
	        // Reached only when no IOException was thrown, so a failed archive returns null.
	        fileUri = Uri.fromFile(outputFile);
	        
	        // Trimming runs after the new archive is written, so the new archive counts toward the
	        // limit.
	        removeOldZipFiles(zipDir);
			
		} catch (FileNotFoundException fnfe) {
			// No file is attached for this directory
		} catch (IOException ioe) {
			// No file is attached for this directory
		} finally {
			if(osw!=null) {
				try {
					osw.close();
				} catch (IOException ioe) {
				}
			}
		}
		return fileUri;
	}

	private void removeOldZipFiles(File zipDir) {
		// Matches only the archives that prepareLogFileForSending creates.
		File[] zipFiles = zipDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
                return filename.startsWith("wefi_logs_") && filename.endsWith(".txt.gz"); 
            }
		});
		
		if (zipFiles != null) {
			int numOfZipFiles = zipFiles.length;
			int maxZipFiles = m_appInfo.getMaxZipFiles();
			if (numOfZipFiles > maxZipFiles) {
				// Names contain the creation milliseconds, so the sort puts the oldest first.
				// Example: seven archives with a limit of five delete indices 0 and 1.
				Arrays.sort(zipFiles);
				for (int i=0; i<(numOfZipFiles-maxZipFiles); i++) {
					File oldestFile = zipFiles[i];
					Log.d(m_appInfo.getLogTag(), "delete old zip file: " + oldestFile.getAbsolutePath());
					oldestFile.delete();
				}
			}
		}
	}

	private void pourCurrentLogBuffer(OutputStreamWriter osw) {
		StringBuilder undumpedLog = LogListener.getUndumpedLog();
		
		try {
			// Appends the lines LogListener has not yet dumped to a numbered file, so the archive
			// ends with the most recent output.
			osw.write(undumpedLog.toString());
			osw.flush();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
	}

	private void pourAllLogsToZipFile(OutputStreamWriter osw, File logDir) {
		
        File[] logFiles = logDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                // Matches the numbered files LogListener writes into each run directory.
                return filename.startsWith("wefi_monitor.") && filename.endsWith(".gz"); 
            }
		});
        
        // Indices are single digits, so name order equals index order.
        Arrays.sort(logFiles);
		
		// Goes from the highest index, the oldest file, down to 0, so the text comes out in
		// chronological order.
		for (int i=(logFiles.length-1); i>=0; i--) {
			File file = logFiles[i];
			pourFileToZip(osw, file);
		}
	}

	/**
	 * Decompresses one file into the shared writer; a failure is printed and the caller moves on
	 * to the next file.
	 */
	private void pourFileToZip(OutputStreamWriter writer, File file) {
        InputStreamReader reader = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			GZIPInputStream gzis = new GZIPInputStream(fis);
			reader = new InputStreamReader(gzis);
			
			copyDataBetweenStreams(reader, writer);

		} catch (FileNotFoundException fne) {
			fne.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}
	
	private void copyDataBetweenStreams(Reader reader, OutputStreamWriter writer) throws IOException {
        char[] buf = new char[1024];
        
        while (true) {
        	int count = reader.read(buf);
        	if (count == -1)
        		break;
        	// String.valueOf copies the whole array, but only the first count characters are
        	// appended, so leftovers from earlier reads are ignored.
        	writer.append(String.valueOf(buf), 0, count);
        }
    }
	
	private void email(String emailTo, String subject, ArrayList<Uri> uris) {
		
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("application/x-gzip");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTo });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, m_appInfo.getMailBody());
        if (uris != null) {
        	emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
       
		// Starting an activity from a Context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK, and this Context comes from SpecificAppInfo.
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent chooser = Intent.createChooser(emailIntent, "Send mail...");
		// createChooser returns a separate Intent, so it needs the same flag.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_appInfo.getContext().startActivity(chooser);

    }
	
}
