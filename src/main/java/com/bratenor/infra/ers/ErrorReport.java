/*
 * Records a crash as a gzip-compressed file whose name carries a fingerprint id and two counters,
 * and rebuilds such reports from those files later. A report built from a Throwable computes its
 * id from the exception class and the top of its stack. save writes the caller's text and then a
 * logcat capture, either inline or on a low-priority pool thread. load rebuilds a report from the
 * file name alone, and the counter methods rename the file so the name keeps matching the fields.
 * getErrorFile derives the path from the folder, id and counts, so a field change without a
 * matching rename loses track of the file.
 */
package com.bratenor.infra.ers;

import android.text.TextUtils;
import android.util.Log;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.LogCatReader;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ErrorReport implements IErrorReport {

    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.ErrorsReport);

    /**
     * Null until errorUniqueId or extractData sets it; equals and hashCode dereference it, so they
     * need one of those to have run first.
     */
    private Long m_uniqueId;

    private int m_reportedCount;

    private int m_unreportedCount;

    private File m_errorsFolder;

    private StringBuilder m_additionalData;

    /**
     * Example: id 123, reported 2, unreported 1 gives the file name "123.2.1.crash".
     */
    protected static final char FILE_NAME_SEPERATOR = '.'; // UNIQUEID.REPORTED_COUNT.UNREPORTED_COUNT

    /**
     * A new crash counts as one unreported occurrence; the folder stays unset until save supplies
     * it.
     */
    public ErrorReport(Throwable ex) {

        m_unreportedCount = 1;
        m_reportedCount = 0;
        errorUniqueId(ex);
    }

    /**
     * for load
     */
    private ErrorReport() {

    }

    /**
     * Returns null when the file is null or missing, or when its name does not parse, such as a
     * non-numeric part throwing NumberFormatException, which the catch absorbs. Only the name is
     * read here; the content is read later by toString.
     */
    public static ErrorReport load(File errorFile) {

        ErrorReport loadedCrash = null;
        try {
            if (errorFile != null && errorFile.exists()) {

                loadedCrash = new ErrorReport();
                loadedCrash.m_errorsFolder = errorFile.getParentFile();
                loadedCrash.extractData(errorFile);
            }
        } catch (Throwable e) {
            LOG.e("Error loading error: ", errorFile, " Error: ", e );
            loadedCrash = null;
        }
        return loadedCrash;
    }

    /**
     * Builds the fingerprint that groups repeats of one crash. It takes the exception class (the
     * text before the first ':' when that colon comes before the first newline, otherwise the
     * whole first line), then the stack lines up to and including the first "\tat com.bratenor" frame.
     * Deeper frames are left out.
     */
    private void errorUniqueId(Throwable ex) {

        String stack = Log.getStackTraceString(ex);
        String[] stackParts;

        // Example: "java.lang.IllegalStateException: boom" has its colon before the first newline,
        // so the class name is kept. A message-less "java.lang.NullPointerException" has its first
        // colon inside a later frame like "(Foo.java:12)", so the first line is kept instead.
        if (stack.indexOf(":") < stack.indexOf("\n")) {
            stackParts = stack.split(":", 2);
        } else {
            stackParts = stack.split("\n", 2);
        }

        // The colon is appended in both branches, so both give the same "Class:" form and the
        // message text never affects the id.
        StringBuilder firstPart = new StringBuilder(stackParts[0]).append(":");

        String[] restOfStack = stack.split("\n", 0);

        StringBuilder res = new StringBuilder();
        res = res.append(firstPart).append("\n");

        // The first row holds the exception message, which can differ between repeats of the same
        // crash; blanking it lets the empty-line check below skip it.
        restOfStack[0] = ""; // ignore first row in string report

        boolean lastLine = false;
        for (String line : restOfStack) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }

            // The break happens on the line after the first com.bratenor frame, so that frame is still
            // included in the id.
            if (lastLine) {
                break;
            }
            res.append(line).append("\n");

            if (line.startsWith("\tat com.bratenor")) {
                lastLine = true;
            }
        }
        m_uniqueId = WeFiUtil.createUniqueId(res.toString());
    }

    @Override
    public String toString() {
        // Reads and decompresses the file on every call, so the result reflects what is on disk
        // now.
        String msg = loadMsg();
        StringBuilder sb = new StringBuilder();
        sb.append("UniqueId: ").append(m_uniqueId).append("\r\n").append("Reported: ").append(m_reportedCount + ", ").
                append("Unreported: ").append(m_unreportedCount).append("\r\n").append(msg);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {

        boolean res = false;
        // isInstance also accepts subclasses of this object's runtime class; only the ids are
        // compared, not counts or content.
        if (o != null && this.getClass().isInstance(o)) {
            ErrorReport toComp = (ErrorReport) o;
            res = m_uniqueId.equals(toComp.getUniqueId());
        }

        return res;
    }

    @Override
    public int hashCode() {

        return m_uniqueId.hashCode();
    }

    public File getErrorFile() {
        return new File(m_errorsFolder, getFileName(m_uniqueId, m_reportedCount, m_unreportedCount));
    }

    /**
     * Folder and text are kept in fields because the runnable reads them later; in the pooled case
     * a second save before the first runs replaces them. Failures are logged, not rethrown.
     */
    public void save(File folder, boolean runInTheSameThread, StringBuilder additionalData) {

        try {
            LOG.d("CrashReport: Start save crash info");

            m_additionalData = additionalData;
            m_errorsFolder = folder;
            ErrorReportRunnable runnable = new ErrorReportRunnable();

            if (runInTheSameThread) {

                runnable.onRun();

            } else {

                runnable.submitOnThreadPool();
            }

            // When the work was submitted to the pool, this only means it was queued, not written.
            LOG.d("CrashReport: Finish save crash info");

        } catch (Exception ex) {

            LOG.e(Log.getStackTraceString(ex));
        }
    }

    /**
     * Lines are rejoined with CRLF; on any read failure the text read so far, possibly empty, is
     * returned.
     */
    private String loadMsg() {
        StringBuilder sb = new StringBuilder();
        FileInputStream fis = null;
        BufferedReader br = null;
        try {
            File errorFile = getErrorFile();

            fis = new FileInputStream(errorFile);
            GZIPInputStream gzis = new GZIPInputStream(fis);
            InputStreamReader isr = new InputStreamReader(gzis);
            br = new BufferedReader(isr);

            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }

                sb.append(line).append("\r\n");
            }
        } catch (Exception ex) {
            LOG.e(Log.getStackTraceString(ex));
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    ErrorReportsMngr.developerForcedError(ex, "ErrorReport.loadMsg: br not close, leak");
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    LOG.e(Log.getStackTraceString(ex));
                }
            }
        }

        String msg = sb.toString();
        // Once some occurrences have been reported, everything from the first line starting with
        // "[" is dropped, so only the head text remains.
        if (m_reportedCount > 0) {

            int ind = msg.indexOf("\n[");
            if (ind != -1) {
                msg = msg.substring(0, ind);
            }
        }

        return msg;
    }

    public void setReportedCount(int repCount) {
        this.m_reportedCount = repCount;
    }

    public int getReportedCount() {
        return m_reportedCount;
    }

    public void setUnReportedCount(int unrepCount) {
        this.m_unreportedCount = unrepCount;
    }

    public int getUnReportedCount() {
        return m_unreportedCount;
    }

    public void increaseUnreportedCount() {

        try {

            int unreportedCountBefore = m_unreportedCount;
            int unreportedCountAfter;

            ++m_unreportedCount;
            unreportedCountAfter = m_unreportedCount;

            // The file is found by the name before the increment, e.g. "123.0.1.crash" is renamed
            // to "123.0.2.crash".
            File report = new File(m_errorsFolder, getFileName(m_uniqueId, m_reportedCount, unreportedCountBefore));

            report.renameTo(new File(m_errorsFolder, getFileName(m_uniqueId, m_reportedCount, unreportedCountAfter)));

        } catch (Exception ex) {
            LOG.e(Log.getStackTraceString(ex));
        }
    }

    public void resetUnreportedCount() {

        try {

            int reportedCountBefore = m_reportedCount;
            int unreportedCountBefore = m_unreportedCount;
            int reportedCountAfter;
            int unreportedCountAfter;

            // Example: reported 2 and unreported 3 become reported 5 and unreported 0, renaming
            // "123.2.3.crash" to "123.5.0.crash".
            m_reportedCount = m_reportedCount + m_unreportedCount;
            m_unreportedCount = 0;

            reportedCountAfter = m_reportedCount;
            unreportedCountAfter = m_unreportedCount;

            File report = new File(m_errorsFolder, getFileName(m_uniqueId, reportedCountBefore, unreportedCountBefore));

            report.renameTo(new File(m_errorsFolder, getFileName(m_uniqueId, reportedCountAfter, unreportedCountAfter)));

        } catch (Exception ex) {
            LOG.e(Log.getStackTraceString(ex));
        }
    }

    public static String getFileName(Long uniqueId, int reportedCount, int unreportedCount) {

        StringBuilder sb = new StringBuilder();
        sb.append(uniqueId).append(FILE_NAME_SEPERATOR).
           append(reportedCount).append(FILE_NAME_SEPERATOR).
           append(unreportedCount).append(FILE_NAME_SEPERATOR).
           append("crash");
        return sb.toString();
    }

    public void extractData(File errorFile) {

        // String.split takes a regex in which '.' matches any character, so dots become '~' first;
        // "123.2.1.crash" splits into "123", "2", "1", "crash".
        String[] seps = errorFile.getName().replace(FILE_NAME_SEPERATOR, '~').split("~");

        m_uniqueId = Long.valueOf(seps[0]);
        m_reportedCount = Integer.parseInt(seps[1]);
        m_unreportedCount = Integer.parseInt(seps[2]);
    }

    public Long getUniqueId() {
        return m_uniqueId;
    }

    /**
     * Inner class so the pooled task reads the outer report's folder, id, counts and text when it
     * runs, not when it is created.
     */
    private class ErrorReportRunnable extends WeFiRunnable {

        public ErrorReportRunnable() {
            super(PoolExecutor.LOW_PRIORITY, "ErrorReportRunnable");
        }

        @Override
        public void onRun() throws Exception {

            OutputStreamWriter osw = null;
            try {

                File errorFile = getErrorFile();

                // Removing an old file with the same name makes the write start a fresh gzip
                // stream.
                if (errorFile.exists()) {

                    errorFile.delete();
                }

                FileOutputStream fos = new FileOutputStream(errorFile);
                GZIPOutputStream gzos = new GZIPOutputStream(fos);
                osw = new OutputStreamWriter(gzos);
                osw.write(m_additionalData.toString());
                osw.flush();

                // The logcat capture goes into the same gzip stream after the caller's text and
                // ends with "]\n"; if reading it fails, an empty builder is written so the first
                // part is still kept.
                LogCatReader logcat = new LogCatReader("LogCatReader");
                try {
                    m_additionalData = logcat.readLogCat(BaseUtil.COMMON_WEFI_FILTERS);
                    m_additionalData.append("]\n");
                } catch (Throwable ex) {
                    LOG.e("Problem reading logcat: ", Log.getStackTraceString(ex));
                    m_additionalData = new StringBuilder();
                }

                osw.write(m_additionalData.toString());
                osw.flush();
                // Drops the text once written so the builder is not held by the report.
                m_additionalData = null;

            } catch (Exception ex) {

                LOG.e(Log.getStackTraceString(ex));
            } finally {

                // Closing the writer also closes the gzip and file streams and writes the gzip
                // trailer that loadMsg's GZIPInputStream needs to read the file to its end.
                if (osw != null) {
                    try {
                        osw.close();
                    } catch (IOException ex) {
                        LOG.e(Log.getStackTraceString(ex));
                    }
                }
            }
        }
    }

}
