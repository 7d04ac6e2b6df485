package com.bratenor.infra;

import android.content.Context;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiAppMasterType;
import com.bratenor.sdk.common.WeFiEngineAppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Several apps may carry the engine; one of them, the master, runs the service. The master's info is
 * kept in a file in the shared WeFi folder of the external storage, written by the app that gives
 * way to it.
 */
public class MultipleServicesHelper {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WeFiApplication);
    private static final String MASTER_FILE_NAME = "MasterEngine.info";

    private static MultipleServicesHelper s_instance;

    public static synchronized MultipleServicesHelper getInstance() {
        if (s_instance == null) {
            s_instance = new MultipleServicesHelper();
        }
        return s_instance;
    }

    private File masterFile() {
        String dir = WeFiUtil.getExternalStorage();
        return (dir == null) ? null : new File(dir, MASTER_FILE_NAME);
    }

    /**
     * The master engine's info, or null when no app has named one.
     */
    public WeFiEngineAppInfo getMasterEngineAppInfo(Context ctx) {
        WeFiEngineAppInfo result = null;
        File f = masterFile();
        if (f != null && f.exists()) {
            try {
                Properties p = new Properties();
                FileInputStream in = new FileInputStream(f);
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
                result = new WeFiEngineAppInfo(p.getProperty("packageName"),
                        Integer.parseInt(p.getProperty("versionCode", "0")),
                        p.getProperty("versionName"),
                        p.getProperty("serviceVersion"),
                        Long.parseLong(p.getProperty("installDate", "0")),
                        p.getProperty("serviceActionName"),
                        WeFiAppMasterType.valueOf(p.getProperty("masterType", WeFiAppMasterType.UNKNOWN.name())),
                        p.getProperty("filter"));
            } catch (Exception e) {
                LOG.e("getMasterEngineAppInfo failed: ", e);
                result = null;
            }
        }
        return result;
    }

    public void updateMasterFile(WeFiEngineAppInfo info) {
        File f = masterFile();
        if (f == null || info == null) {
            return;
        }
        try {
            Properties p = new Properties();
            setProp(p, "packageName", info.getPackageName());
            setProp(p, "versionCode", String.valueOf(info.getVersionCode()));
            setProp(p, "versionName", info.getVersionName());
            setProp(p, "serviceVersion", info.getServiceVersion());
            setProp(p, "installDate", String.valueOf(info.getInstallDate()));
            setProp(p, "serviceActionName", info.getServiceActionName());
            setProp(p, "masterType", info.getMasterType() == null ? null : info.getMasterType().name());
            setProp(p, "filter", info.getFilter());
            FileOutputStream out = new FileOutputStream(f);
            try {
                p.store(out, null);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            LOG.e("updateMasterFile failed: ", e);
        }
    }

    private static void setProp(Properties p, String key, String value) {
        if (value != null) {
            p.setProperty(key, value);
        }
    }
}
