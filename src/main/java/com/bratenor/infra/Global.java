/*
 * Static helpers that gather device, OS, memory and file-system facts as text for logs and
 * reports, plus a few device probes. createGenericData builds the common report header, and
 * getDeviceData extends it with the home folder and install and upgrade times. exploreDir recurses
 * through folders. The remaining helpers read Build, Settings, system properties or the
 * connectivity state, and no state is kept between calls.
 */
package com.bratenor.infra;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.sdk.common.WeFiDataConnectionType;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Date;

/**
 * Process-wide helpers for device data used by logs, error reports and the engine.
 */
public class Global {

    /** Nothing reads the global setter back, so it keeps none. */
    public static void setGlobalSetter(WeFiGlobalSetter globalSetter) {
    }

    public static int apiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getMemoryState() {
        Runtime rt = Runtime.getRuntime();
        return "Memory: max=" + rt.maxMemory() + ", total=" + rt.totalMemory() + ", free=" + rt.freeMemory();
    }

    /**
     * True when the OS reports the connection of this type connected.
     */
    public static boolean connectionReady(WeFiDataConnectionType conType) {
        NetworkInfo info = OsObjects.factory().connectivityMngr().getNetworkInfo(conType);
        // A null NetworkInfo counts as not ready.
        return info != null && info.isConnected();
    }

    /**
     * The serial number of the device from the system properties, or null.
     */
    public static String invokeSerialNum() {
        String serial = null;
        try {
            // Reached by reflection because the class is not in the public SDK; any failure,
            // whether a missing class, a missing method or a denied call, yields null.
            Class<?> sysProps = Class.forName("android.os.SystemProperties");
            Method get = sysProps.getMethod("get", String.class);
            serial = (String) get.invoke(null, "ro.serialno");
        } catch (Throwable e) {
            serial = null;
        }
        return serial;
    }

    public static String sha256(String text) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        // Each byte masked to 0..255 gives two lowercase hex digits, so -1 prints as ff and 10 as
        // 0a; the 32-byte digest becomes 64 characters.
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String getSecureSetting(Context ctx, String name) {
        return Settings.Secure.getString(ctx.getContentResolver(), name);
    }

    /**
     * Lists the files under dir, one a line with its size, paths relative to root.
     */
    public static String exploreDir(File dir, String root) {
        StringBuilder sb = new StringBuilder();
        // listFiles returns null for a path that is not a folder or on an I/O error, and such a
        // folder adds nothing.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String path = f.getPath();
                // Paths outside root, or all paths when root is null, stay as File.getPath gives
                // them; with root "/data/app", the path "/data/app/x/y.txt" becomes "/x/y.txt".
                if (root != null && path.startsWith(root)) {
                    path = path.substring(root.length());
                }
                if (f.isDirectory()) {
                    sb.append(path).append("/").append(WeFiUtil.LINE_SEPERATOR);
                    // Depth first: each folder's line comes right before the lines of everything
                    // inside it.
                    sb.append(exploreDir(f, root));
                } else {
                    sb.append(path).append(" ").append(f.length()).append(WeFiUtil.LINE_SEPERATOR);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Device, OS and memory data for reports and mails.
     */
    public static String createGenericData() {
        StringBuilder sb = new StringBuilder();
        sb.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(WeFiUtil.LINE_SEPERATOR);
        sb.append("OS: ").append(Build.VERSION.RELEASE).append(" (API ").append(apiLevel()).append(")").append(WeFiUtil.LINE_SEPERATOR);
        sb.append("Version: ").append(WeFiVersionManager.weFiVer()).append(WeFiUtil.LINE_SEPERATOR);
        sb.append(getMemoryState()).append(WeFiUtil.LINE_SEPERATOR);
        // The current time at the call, in Date's default text form and the local time zone.
        sb.append("Time: ").append(new Date()).append(WeFiUtil.LINE_SEPERATOR);
        return sb.toString();
    }

    public static String getDeviceData(String homeFolder, long installTime, long upgradeTime) {
        StringBuilder sb = new StringBuilder(createGenericData());
        sb.append("Home folder: ").append(homeFolder).append(WeFiUtil.LINE_SEPERATOR);
        // Times are epoch milliseconds; 0 prints as the start of the epoch in the local time zone.
        sb.append("Install time: ").append(new Date(installTime)).append(WeFiUtil.LINE_SEPERATOR);
        sb.append("Upgrade time: ").append(new Date(upgradeTime)).append(WeFiUtil.LINE_SEPERATOR);
        return sb.toString();
    }
}
