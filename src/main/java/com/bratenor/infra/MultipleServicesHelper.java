package com.bratenor.infra;

import android.content.Context;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.GsonConvert;
import com.bratenor.sdk.common.WeFiEngineAppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Several apps may carry the engine; one of them, the master, runs the service. The master's info is
 * kept in a file in the apps' shared folder of the external storage, written by the app that gives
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
                BufferedReader in = new BufferedReader(new FileReader(f));
                try {
                    result = new WeFiEngineAppInfo();
                    GsonConvert.readFromJson(in.readLine(), result);
                } finally {
                    in.close();
                }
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
            FileWriter out = new FileWriter(f);
            try {
                out.write(GsonConvert.writeToJson(info));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            LOG.e("updateMasterFile failed: ", e);
        }
    }
}
