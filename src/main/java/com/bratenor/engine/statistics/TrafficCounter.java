/*
 * Reads cumulative received and transmitted byte counters, per network connection type and per app
 * UID, through two native calls whose library is loaded in the static initializer. Each counter
 * comes from a file whose path a TrafficFilesPath subclass builds from an interface name or a UID.
 * These path objects are cached in static containers keyed by connection type, by UID, and in one
 * list of all interfaces. readInterfaceTraffic tries the counter files first and falls back to the
 * native interface table when that result is not valid. Each readStatistics call also writes a
 * debug summary of every interface and of the host app's own UID when the log level allows it.
 */
package com.bratenor.engine.statistics;

import android.util.SparseArray;

import com.bratenor.base.WeFiTimeType;
import com.bratenor.infra.Global;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiDataConnectionType;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public class TrafficCounter {
    /**
     * UID of this process, set only after the native library loads; if loading throws, it stays -1
     * and readHostAppTraffic reads the counter files built for UID -1.
     */
    private static int s_wefiUid = -1;

    static {

        // The library loads before the UID is read, so a load failure skips both; catching
        // Throwable keeps an UnsatisfiedLinkError from failing class initialization.
        try {
            System.loadLibrary("wefiJni");
            s_wefiUid = android.os.Process.myUid();
        } catch (Throwable t) {
            ErrorReportsMngr.errorReport(t);
        }
    }

    /**
     * Returns the interface's counters as an array indexed by TrafficType values; callers ignore a
     * null result or any length other than two.
     */
    private static native int[] readInterfaceTable(String conName);

    /**
     * Reads one integer from the file at the given path; callers widen the int result to long.
     */
    private static native int readInt(String filePath);

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.TRAFFIC_COUNTER);

    /**
     * A null stored for an unresolved interface reads back as null, so getInterfaceDataFilesPath
     * repeats the name lookup on the next call.
     */
    private static Map<WeFiDataConnectionType, TrafficFilesPath> m_interfaceFilesPathes =
            new EnumMap<>(WeFiDataConnectionType.class);
    /**
     * Paths for every interface seen by the first setInterfacesFilesPath call; the list is built
     * once and never refreshed.
     */
    private static List<TrafficFilesPath> m_ifaceFilesPath = null;

    /**
     * Counter-file paths per app UID, created on first request and kept for later reads.
     */
    private static SparseArray<TrafficFilesPath> s_appTraficFiles = new SparseArray<>();

    /**
     * Returns an empty measurement when the connection is not ready or when reading throws; a
     * thrown error is reported together with whatever measurement was built so far.
     */
    public static TrafficMeasurement readInterfaceTraffic(WeFiDataConnectionType iface) {
        TrafficMeasurement data = new TrafficMeasurement();

        try {
            // No connectivity - report an empty measurement
            if (Global.connectionReady (iface)) {
                data = readStatistics(iface);
                // The counter files may be missing or unreadable, so the native interface table is
                // asked for the same counters.
                if (!data.isValid()) {
                    data = readInterfaceTable(iface);
                }
            }
        } catch (Throwable e) {
            ErrorReportsMngr.errorReport(e, "Conn=", iface, " data=", data);
        }

        LOG.v("TrafficCounter Measured traffic on ", iface, " data=", data);
        return data;
    }

    private static TrafficMeasurement readStatistics(WeFiDataConnectionType iface) {
        TrafficMeasurement data = new TrafficMeasurement();
        // The timestamp is taken before the reads; a null rx or tx path leaves that field at its
        // default.
        data.setMeasureTimeMillis(WeFiTimeType.localTimeInMillis());
        TrafficFilesPath filesPath = getInterfaceDataFilesPath(iface);
        if (filesPath != null) {
            String rxStatsFile = filesPath.m_rxFilePath;
            if (rxStatsFile != null) {
                long rx = readInt(rxStatsFile);

                data.setRxBytes(rx);
            }

            String txStatsFile = filesPath.m_txFilePath;
            if (txStatsFile != null) {
                long tx = readInt(txStatsFile);

                data.setTxBytes(tx);
            }
        }

        // Debug output only; it does not change the returned measurement.
        logAllInterfacesTraffic();
        return data;
    }

    private static TrafficFilesPath getInterfaceDataFilesPath(WeFiDataConnectionType iface_type) {
        TrafficFilesPath result = m_interfaceFilesPathes.get(iface_type);
        if (result == null) {
            String currIfaceName = NetworkInterfaceFinder.getInterfaceName(iface_type);

            if (currIfaceName != null) {
                // interface connection type is known - create a new tracker.
                result = new InterfaceTrafficFilesPath(currIfaceName);
            }
            // store the tracker object or null
            m_interfaceFilesPathes.put(iface_type, result);
        }
        return result;
    }

    private static TrafficMeasurement readInterfaceTable(WeFiDataConnectionType iface) {
        TrafficMeasurement data = new TrafficMeasurement();
        data.setMeasureTimeMillis(WeFiTimeType.localTimeInMillis());

        // The interface name is resolved on every call here, unlike the cached paths used by
        // readStatistics.
        String currIfaceName = NetworkInterfaceFinder.getInterfaceName(iface);
        if (currIfaceName != null) {
            int[] rxTxVals = readInterfaceTable(currIfaceName);
            // Anything other than exactly two values leaves both counters unset, so the
            // measurement carries only its timestamp.
            if ((rxTxVals != null) && rxTxVals.length == 2) {
                data.setRxBytes(rxTxVals[TrafficType.RX.value()]);
                data.setTxBytes(rxTxVals[TrafficType.TX.value()]);
            }
        }
        return data;
    }

    /**
     * Fills tm in place; the path object for a UID is created once and reused, and the timestamp
     * is set after both reads.
     */
    public static void setTrafficMeasurementByUID(int uid, TrafficMeasurement tm) {
        TrafficFilesPath filesPath = s_appTraficFiles.get(uid);
        if (filesPath == null) {
            filesPath = new AppTrafficFilesPath(String.valueOf(uid));
            s_appTraficFiles.put(uid, filesPath);
        }

        tm.setRxBytes(readInt(filesPath.m_rxFilePath));
        tm.setTxBytes(readInt(filesPath.m_txFilePath));
        tm.setMeasureTimeMillis(WeFiTimeType.localTimeInMillis());

        LOG.v("TrafficCounter Measured traffic uid ", String.valueOf (uid),
                " rx=" + tm.getRxBytes(), ", tx=" + tm.getTxBytes());
    }

    public static TrafficMeasurement readHostAppTraffic() {
        TrafficMeasurement msr = new TrafficMeasurement();
        setTrafficMeasurementByUID(s_wefiUid, msr);
        return msr;
    }

    private static void logAllInterfacesTraffic() {
        // The summary is built only at log level 3 or lower, because it reads the counter files of
        // every interface.
        if (LoggerWrapper.getMinLogLevel() <= 3) {
            try {
                StringBuilder logSb = new StringBuilder();
                StringBuilder logEndSb = new StringBuilder("..");
                setInterfacesFilesPath();
                for (TrafficFilesPath connectionName : m_ifaceFilesPath) {
                    long debugRx = -1;
                    long debugTx = -1;

                    String rxStatsFileDebug = connectionName.m_rxFilePath;
                    if (rxStatsFileDebug != null) {
                        debugRx = readInt(rxStatsFileDebug);
                    }

                    String txStatsFileDebug = connectionName.m_txFilePath;
                    if (txStatsFileDebug != null) {
                        debugTx = readInt(txStatsFileDebug);
                    }

                    // Interfaces with a positive counter go in the first part; the rest, including
                    // those left at -1, follow the ".." marker, e.g. "[wlan0:500,200]..[lo:0,0]".
                    if (debugRx > 0 || debugTx > 0) {
                        logSb.append("[").append(connectionName.m_conName).append(":").
                                append(debugRx).append(",").append(debugTx).append("]");
                    } else {
                        logEndSb.append("[").append(connectionName.m_conName).append(":").
                                append(debugRx).append(",").append(debugTx).append("]");
                    }
                }

                // The host app's own UID totals are appended last to the active part.
                TrafficMeasurement tm = readHostAppTraffic();
                logSb.append("[WeFi:").
                        append(tm.getRxBytes()).append(",").
                        append (tm.getTxBytes()).append("]");

                LOG.d(logSb.toString(), logEndSb.toString());
            } catch (Throwable t) {
                ErrorReportsMngr.errorReport(t);
            }
        }
    }

    private static void setInterfacesFilesPath() {
        // Runs only once: if the enumeration returns null or throws, the empty list stays cached
        // and later summaries list no interfaces.
        if (m_ifaceFilesPath == null) {
            m_ifaceFilesPath = new ArrayList<>();
            String currIfaceName;
            TrafficFilesPath filesPath;
            Enumeration<NetworkInterface> itrNI;
            NetworkInterface iface;
            try {
                itrNI = NetworkInterface.getNetworkInterfaces();
                if (itrNI == null) {
                    return;
                }
                while (itrNI.hasMoreElements()) {
                    iface = itrNI.nextElement();
                    if (iface != null) {
                        currIfaceName = iface.getName();
                        if (currIfaceName != null) {
                            filesPath = new InterfaceTrafficFilesPath(currIfaceName);
                            m_ifaceFilesPath.add(filesPath);
                        }
                    }
                }
            } catch (SocketException ignored) {
            }
        }
    }
}
