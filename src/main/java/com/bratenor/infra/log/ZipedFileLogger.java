package com.bratenor.infra.log;

import android.os.Environment;
import android.util.Log;

import com.bratenor.base.BaseUtil;
import com.bratenor.base.WeFiTimeType;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

/**
 * Every line goes to logcat. When file logging is on, lines are also buffered and appended in gzip
 * chunks to files on external storage.
 */
public class ZipedFileLogger extends BasicLogger {

    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

    private static final String LOG_DIRECTORY = "/wefi/WeFiLogs/";
    private static final int MIN_MB_ON_SD = 100;
    private static final int LOG_BUFFER_SIZE = 8 * 1024;
    /**
     * These fields are static, so all instances share one buffer, counter and folder. Each new
     * instance overwrites the tag.
     */
    private static String s_tag;
    private static int s_linesCounter;
    private static int s_LastLogFileCount;
    private static File s_LogDirectory = null;
    private static StringBuilder s_LogContents = new StringBuilder(LOG_BUFFER_SIZE);
    private static File s_currLogFile = null;

    private int m_maxFiles = 2;
    private int m_dumpRate = 200;
    private int m_maxLogLines = m_dumpRate * 10;
    private boolean m_writeToFileLogger;

    private static final int MAX_DIRS_NUM = 2;

    /**
     * Provide zip compression for log using applications
     * <p/>
     * For Viewing Log, Look for /mnt/sdcard/wefi/WeFiLogs/...latest time stamp.../...log file name...
     *
     * @param tag          Log's tag
     * @param maxLogFiles  Maximum number of log files stored on sdCard
     * @param dumpRate     How often to dump lines to files
     * @param maxLogLines  Max number of finite lines that hold in the logs
     *                     <p/>
     *                     The Dump Rate and number of Max log lines help manage the space on sdCard
     */
    public ZipedFileLogger(String tag, int maxLogFiles, int dumpRate, int maxLogLines, boolean writeToFileLogger) {
        s_tag = tag;
        m_maxFiles = maxLogFiles;
        m_dumpRate = dumpRate;
        m_maxLogLines = maxLogLines;
        m_writeToFileLogger = writeToFileLogger;

        // m_writeToFileLogger already equals writeToFileLogger here, so this call changes nothing.
        // The folder is created at the first dump instead.
        setFileLogger(writeToFileLogger);
    }

    /**
     * Counters are reset only when the first folder is created. Folders opened later by rotation
     * reset only the file count.
     */
    private void createFolderIfRequired() {
        if (s_LogDirectory == null) {
            openNewFolder();
            s_linesCounter = 0;
            s_LastLogFileCount = 1;
        }

    }

    public static File getCurrentLogFile() {
        return s_currLogFile;
    }

    private void openNewFolder() {
        if (WeFiUtil.isExternalMemPresent()) {
            File externalStorage = Environment.getExternalStorageDirectory();
            File directory = new File(externalStorage, LOG_DIRECTORY);
            createNewLogDirectory(directory);
            // Listing happens after the new folder exists, so it counts toward MAX_DIRS_NUM. Only
            // the single oldest folder is removed per call.
            deleteOldLogDirectory(directory.listFiles());
        }
    }

    private void createNewLogDirectory(File directory) {
        long currentTime = System.currentTimeMillis();
        s_LogDirectory = new File(directory, String.valueOf(currentTime));
        s_LogDirectory.mkdirs();
    }

    private void deleteOldLogDirectory(File[] dirs) {
        if (dirs != null && dirs.length > MAX_DIRS_NUM) {
            // Sort Dirs
            Arrays.sort(dirs);
            // All ready exists beyond the acceptable number of directories, delete the oldest.
            File oldestDir = dirs[0];
            recursiveDeleteDirectory(oldestDir);

        }
    }

    /**
     * Returns false if any delete fails. After the first failure, the remaining children and the
     * directory itself are not attempted.
     */
    private boolean recursiveDeleteDirectory(File directory) {
        boolean res = true;
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (File file : files) {
                if (res && recursiveDeleteDirectory(file)) {
                    res = true;
                } else {
                    res = false;
                }
            }
        }

        if (res && directory.delete()) {
            res = true;
        } else {
            res = false;
        }
        return res;
    }


    @Override
    protected boolean init() {
        return true;
    }

    @Override
    public boolean initSucceeded() {
        return true;
    }

    @Override
    public synchronized void logLine(int priority, String line) {
        Log.println(priority, s_tag, line);
        if (m_writeToFileLogger) {
            String logLevelLetter;
            switch (priority) {
                case Log.WARN:
                    logLevelLetter = "W";
                    break;
                case Log.ERROR:
                    logLevelLetter = "E";
                    break;
                case Log.INFO:
                    logLevelLetter = "I";
                    break;
                case Log.DEBUG:
                    logLevelLetter = "D";
                    break;
                case Log.VERBOSE:
                    logLevelLetter = "V";
                    break;
                default:
                    logLevelLetter = "U";
            }

            // Timestamp, level letter and tag are prepended. The line already ends with the
            // newline added by Logger.
            String myLogLine = BaseUtil.buildStr(WeFiTimeType.MONTH_DAY_TIME_MS.localTimeStr(),
                    " ", logLevelLetter, "/", s_tag, "   ", line);

            s_LogContents.append(myLogLine);
            ++s_linesCounter;

            // With a dump rate of 150, the buffer is written every 150 lines. It is replaced even
            // when the dump wrote nothing, such as with no external storage or too little space,
            // so those lines are dropped.
            if ((s_linesCounter % m_dumpRate) == 0) {
                dumpLogToZip();
                s_LogContents = new StringBuilder(LOG_BUFFER_SIZE);

                // The limit is checked only at dump points, so it takes effect at the first
                // multiple of m_dumpRate that reaches it.
                if (s_linesCounter >= m_maxLogLines) {
                    s_linesCounter = 0;
                    ZipedFileLogger.this.rotateLogFiles();
                }
            }
        }
    }

    // LogFile0 ---> Current Log File
    // LogFile1 ---> Last Log File
    // LogFile2 ---> Last of Last+1 files
    private synchronized void dumpLogToZip() {
        // Each dump opens a new GZIPOutputStream in append mode, adding a separate gzip member to
        // the file. Standard gzip readers decompress concatenated members as one stream.
        if (WeFiUtil.isExternalMemPresent()) {
            long megsAvailable = WeFiUtil.getMegabytesAvailableOnSd();

            // Nothing is written unless more than 100 MB is free.
            if (megsAvailable > ZipedFileLogger.MIN_MB_ON_SD) {
                createFolderIfRequired();

                OutputStreamWriter ogzStream = null;


                try {
                    // Always file #0 of the current folder. Rotation renames it away, so the next
                    // dump recreates it.
                    if (s_currLogFile == null)
                        s_currLogFile = getLogFile(0);

                    FileOutputStream fout = new FileOutputStream(s_currLogFile, true);
                    GZIPOutputStream gzout = new GZIPOutputStream(fout);
                    ogzStream = new OutputStreamWriter(gzout);

                    ogzStream.write(s_LogContents.toString());
                } catch (Throwable e) {
                    // Any write failure triggers a rotation.
                    ZipedFileLogger.this.rotateLogFiles();
                    LOG.w("ZipedFileLogger.dumpLogToZip: Exception Found, trying to rotate files");
                } finally {
                    if (null != ogzStream) {
                        try {
                            ogzStream.close();
                        } catch (Throwable e) {
                            ErrorReportsMngr.errorReport(e, Environment.getExternalStorageState());
                        }
                    }
                }
            }
        }
    }

    /**
     * Rotates The current Log Files.
     * <p/>
     * In Essense: LogFile 1 --> 2 --> 3 -->...-->Max Files
     * If a rename fails, another folder is opened for the log files.
     */
    private void rotateLogFiles() {
        boolean result = true;
        // Renames run from the highest index down, so each file moves before its name is taken.
        // With a count of 1, only #0 moves to #1.
        for (int i = s_LastLogFileCount - 1; i >= 0; --i) {
            File current = getLogFile(i);
            File newFile = getLogFile(i + 1);
            boolean wasRenamed = current.renameTo(newFile);

            if (!wasRenamed) {
                // Rename failed, start a new folder
                ZipedFileLogger.this.openNewFolder();
                s_currLogFile = null;
                s_LastLogFileCount = 1;
                return;
            }

            if (result && wasRenamed) {
                result = true;
            } else {
                result = false;
            }
        }

        // If All is Success, increase the Last Log File Count.
        ZipedFileLogger.this.updateLastLogName();

    }

    private void updateLastLogName() {
        // The count is capped at m_maxFiles - 1. With 2 files it stays at 1, so only #0 and #1
        // exist.
        if (s_LastLogFileCount < m_maxFiles - 1)
            ++s_LastLogFileCount;
    }

    private File getLogFile(int fileCount) {
        String logFilename = BaseUtil.buildStr("LogFile#", fileCount, ".gz");
        File logFile = new File(s_LogDirectory, logFilename);

        return logFile;
    }

    /**
     * Set file logger
     *
     * @param useFileLogger true if logger should use file logging
     */
    @Override
    public void setFileLogger(boolean useFileLogger) {

        // Acts only on a change. Enabling creates the folder at once. Disabling flushes the
        // buffered lines to the file.
        if (useFileLogger != m_writeToFileLogger) {

            if (useFileLogger) {
                m_writeToFileLogger = true;
                createFolderIfRequired();
            } else {
                m_writeToFileLogger = false;
                dumpLogToZip();
                s_LogContents = new StringBuilder(LOG_BUFFER_SIZE);
            }

        }
    }

}
