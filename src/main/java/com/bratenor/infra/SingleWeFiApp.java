/*
 * Holds the process-wide application singleton that wires up logging, global settings, error
 * reporting and analytics, and offers helpers for starting the engine service, showing toasts and
 * copying preference files. A subclass instance is registered through the static init, which runs
 * setup only while no instance is registered; getInstance, App and toast depend on that having
 * happened. Static and instance code share the LOG field, which init fills and staticLog fills
 * lazily for static calls made before init. Failures in setup, service start, toasts and file
 * copying are logged and not thrown.
 */
package com.bratenor.infra;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.BaseUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.ers.IErrorReportsConfig;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.ActivityManagerItf;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.WeFiEngineAppInfo;
import com.bratenor.sdk.common.WeFiPackageInfoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class SingleWeFiApp
{
    /**
     * Set by init before any other setup step, so an instance counts as registered even if a later
     * step throws.
     */
    protected static SingleWeFiApp s_unique=null;

    protected static IWefiSettingChanger m_settingChanger;

    protected WeFiCmds m_cmds;

    private Context m_context;

    protected static LoggerWrapper LOG;

    /**
     * Lock object handed out by syncObj; nothing in this class synchronizes on it itself.
     */
    private final Object m_syncObj = new Object();

    protected WeFiGlobalSetter m_globalSetter;

    protected abstract String getAppTag();

    /**
     * Throws rather than returning null when init has not run, so callers need no null check.
     */
    public static SingleWeFiApp getInstance()
    {
        if (s_unique==null)
        {
            throw new UnsupportedOperationException("SingleWeFiApp is not initialized");
        }
        return (s_unique);
    }

    public WeFiCmds cmds()
    {
        if (m_cmds==null)
        {
            throw new UnsupportedOperationException("WeFiCmds is null");
        }
        return m_cmds;
    }

    public abstract IErrorReportsConfig getErrorReportsConfig();

    /**
     * Only the first registration takes effect: once s_unique is set, later calls are ignored,
     * including calls that pass a different instance.
     */
    public static void init(Context ctx, SingleWeFiApp unique) {
        if(s_unique==null) {
            unique.init(ctx);
        }
    }

    protected void init(Context ctx)
    {
        try
        {
            // Registration comes first so that code reached from the following steps can already
            // call getInstance.
            s_unique=this;
            m_context=ctx;

            WeFiVersionManager.setVersion(m_context);

            // Read before the logger is configured because setAppTag applies the app tag and the
            // zipped-log choice together.
            boolean zipeLogFile = WeFiOverridePrefsDefaults.getInstance().engine_getUseZipedFileLogger();
            LoggerWrapper.setAppTag(getAppTag(),zipeLogFile);

            FlowLogger.i("############################ ", this.getClass().getName()," instance created ############################");
            // init all the other stuff here
            BaseLogger.setLogger(LoggerWrapper.getLogger(LogSection.SDK));
            // Overwrites any logger that staticLog created earlier; both come from the same log
            // section.
            LOG = LoggerWrapper.getLogger(LogSection.WeFiApplication);

            m_globalSetter = new WeFiGlobalSetter();
            Global.setGlobalSetter(m_globalSetter);

            FlowLogger.i("WeFiApplication: WeFi version=",WeFiVersionManager.weFiVer());
            ErrorReportsMngr.setErrorsConfig(getErrorReportsConfig());

            AnalyticsManager.setParams(getAnalyticsPrefs(), ctx, WeFiVersionManager.weFiVer());
        }
        catch (Throwable e)
        {
            // The failure is only logged, so init returns normally and the instance stays
            // registered with whatever fields were set before the failure.
            FlowLogger.e("WeFi init failed. ",Log.getStackTraceString(e));
        }
    }

    public abstract void resetAppSettings(boolean clearAllDataFiles);

    public Context App()
    {
        // Reads the registered instance's context, which for the singleton is this instance's
        // m_context.
        return s_unique.m_context;
    }

    public Object syncObj()
    {
        return m_syncObj;
    }


    public static IWefiSettingChanger settingChanger()
    {
        return m_settingChanger;
    }

    public abstract IAnalyticsPrefs getAnalyticsPrefs();

    private static LoggerWrapper staticLog()
    {
        if (LOG==null)
        {
            LOG = LoggerWrapper.getLogger(LogSection.WeFiApplication);
        }
        return LOG;
    }

    public static final String EXTRA_ACCEPT_EULA_KEY = "eulaAccepted";

    public static void startEngineService(boolean forceEulaAccept,Context ctx)
    {
        try
        {
            // Defaults are the standard engine action and this app's own package.
            String serviceActionName = "com.bratenor.engine.logic.EngineService";
            String servicePackage = ctx.getPackageName();
            WeFiEngineAppInfo masterInfo = MultipleServicesHelper.getInstance().getMasterEngineAppInfo(ctx);
            boolean isMasterPackageExists = false;
            if (masterInfo!=null)
            {
                String masterServiceActionName = masterInfo.getServiceActionName();
                String masterPackage = masterInfo.getPackageName();

                isMasterPackageExists = WeFiPackageInfoUtil.isPackageInstalled(ctx, masterPackage);
                if (isMasterPackageExists)
                {
                    // The master app replaces the defaults only when it is installed and declares
                    // a non-empty action; for example, master info with an empty action keeps the
                    // own package and default action.
                    if (masterServiceActionName!=null && masterServiceActionName.length()>0)
                    {
                        serviceActionName = masterServiceActionName;
                        servicePackage = masterPackage;
                    }
                }

            }
            staticLog().i("startEngineService-forceEulaAccept=" + forceEulaAccept+
                    ",serviceActionName="+serviceActionName+
                    ",isMasterPackageExists="+isMasterPackageExists+
                    ",masterInfo="+masterInfo);
            Intent startEngineIntent = new Intent(serviceActionName);
            // Android 5 and later start services only by explicit intents: the action is resolved
            // within the package that serves it.
            startEngineIntent.setPackage(servicePackage);

            // The flag travels as a boolean extra under EXTRA_ACCEPT_EULA_KEY for the service to
            // read.
            startEngineIntent.putExtra(EXTRA_ACCEPT_EULA_KEY, forceEulaAccept);
            ctx.startService(startEngineIntent);
        }
        catch (Throwable e)
        {
            staticLog().e("not running startEngineService since there is exception", e) ;
        }
    }

    /**
     * Joins the message parts with BaseUtil.buildStr, then either logs the message as suppressed
     * when toasts are disabled, or logs it and shows it.
     */
    public static void debugToast(boolean longMsg, Object... msgPrms)
    {
        try
        {
            String msg = BaseUtil.buildStr(msgPrms);
            // Before init, getInstance throws and the catch below logs it, so no toast is shown; a
            // null settingChanger suppresses both the log and the toast.
            if (getInstance() != null && settingChanger() != null)
            {
                if (LOG != null && !settingChanger().getToastsEnabled())
                {
                    LOG.i(msg + " (Toasts Disabled)");
                }
                else {
                    if (getInstance() != null && LOG != null)
                    {
                        LOG.i("Debug Toast: ", msg);
                    }
                    toast(msg, longMsg);
                }
            }
        }
        catch (Throwable e)
        {
            staticLog().e("not running startEngineService since there is exception",Log.getStackTraceString(e)) ;
        }
    }

    public static void toast(final String msg, final boolean longMsg)
    {
        // Posting to the main looper lets this be called from any thread, since the toast is built
        // and shown on the UI thread.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new WeFiRunnable(null,"WeFiToast") {

            @Override
            public void onRun() throws Exception {
                int duration = Toast.LENGTH_SHORT;
                if (longMsg) {
                    duration = Toast.LENGTH_LONG;
                }

                // Requires init to have run, because s_unique supplies the context.
                Toast t = Toast.makeText(s_unique.App(),msg,duration);
                t.show();

            }
        });

    }

    public boolean isInAirplaneMode()
    {
        // A missing setting reads as 0, so the result is true only when the stored value is
        // exactly 1.
        return Settings.System.getInt(
                m_context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    public String getCurrentActivity() {

        // Asks for at most one task, the most recently run, and returns the class name of its top
        // activity.
        ActivityManagerItf am = OsObjects.factory().activityManager();

        // get the info from the currently running task

        List<ActivityManager.RunningTaskInfo> taskInfo = am
                .getRunningTasks(1);

        String currActivity = taskInfo.get(0).topActivity.getClassName();
        LOG.d("Current Activity :: " +currActivity);

        return currActivity;

    }


    public String getHomeDir()
    {
        return WeFiUtil.getHomeDir(App());
    }



    /*
     * Copies the old preference file to the new preference file if the old file exists and
     * the new preference file does not exist
     */
    public void copyOldPreferenceToNewFile(String newFileName) {
        try {
            // Builds the shared-preferences directory path under the app's home directory.
            String sharePrefDir = getHomeDir() + "/shared_prefs";
            File prefsDir = new File(sharePrefDir);
            File[] objects = prefsDir.listFiles();

            File oldPrefFile = null;
            File newPrefFile = new File(prefsDir, newFileName);

            LOG.d("copyOldPreferenceToNewFile: exploring ",prefsDir.getPath(),", objects=",(objects==null)?"null":String.valueOf(objects.length));
            if(objects != null){
                // The first listed file whose name contains _preferences is taken; listFiles gives
                // no ordering, so with several matches the choice depends on the file system.
                for (File f:objects) {
                    if(f.getName().contains("_preferences")){
                        oldPrefFile = f;
                        break;
                    }
                }
            }

            boolean isNewFileExists = newPrefFile.exists();

            LOG.i("copyOldPreferenceToNewFile: oldPrefFile=",oldPrefFile,
                    ", newPrefFile=",newPrefFile,
                    ",isNewFileExists=",isNewFileExists);

            // Copies only into a missing file, so an existing new file is never overwritten; a
            // missing directory (null listing) or no matching file also means no copy.
            if(oldPrefFile != null && !isNewFileExists){
                String oldFilePath = oldPrefFile.getAbsolutePath();
                String newFilePath = newPrefFile.getAbsolutePath();

                FlowLogger.i("copyOldPreferenceToNewFile - oldFilePath=",oldFilePath,", newFilePath= ",newFilePath);
                copyFile(oldFilePath, newFilePath);
            }
        } catch (Throwable e) {
            LOG.e("failed to copy old preferences file due to exception",Log.getStackTraceString(e));
        }
    }

    /**
     * Opens both files by path; FileOutputStream creates the destination or truncates it.
     */
    public void copyFile(String fromPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            out = new FileOutputStream(destPath);
            // Errors are logged, not thrown; a failure partway leaves the destination with
            // whatever was written so far.
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Throwable e) {
            LOG.e("SingleWeFiApp.copyFile: " + e.getMessage(),Log.getStackTraceString(e));
        } finally {
            try { if (in != null) in.close(); } catch (IOException e) { }
            try { if (out != null) out.close(); } catch (IOException e) { }
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Writes only the bytes read on each pass, so the last short chunk is not padded: a
        // 2500-byte file goes as 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
