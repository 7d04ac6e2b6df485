package com.bratenor.behave;

import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.behave.notif.CellRssiChanged;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TServerTalkStatus;
import com.bratenor.types.hes.TSessType;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.uxt.WfUxtItf;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds the current Wi-Fi, cell, WiMAX and no-conn measurements and the current event, then
 * stores each one or queues it while a report is being sent.
 */
class BehaviorMgr implements BehaviorMgrItf , WfSystemStateMgrObserverItf , WfTimePollingThreadObserverItf , WfAsyncItf 
{
    /**
     * Cap on storage plus pending items together. Every store path compares the sum of both
     * against it and keeps one item of margin for the "limit exceeded" event.
     */
    private int                     mMaxItems = 300; /* max items in store&pending */
    private boolean                 mSendingReport = false;
    private WifiMeasurement         mWiFiMeasurement = null;
    private CellMeasurement         mCellMeasurement = null;
    private WimaxMeasurement        mWimaxMeasurement = null;
    private NoConnMeasurement       mNoConnMeasurement = null;
    private Event                   mEvent = null; /* Current event being built */
    private IncompleteMeasurements  mIncompleteMeasurements;
    private PendingItems            mPendingItems = null;
    private Storage                 mStorage = null;
    private BehaveParams            mPersist = null; /* Persistent behavior parameters */
    private long                    mWefiVersion = 0L;
    private boolean                 mWeFiStarted = false;
    private WfUxtItf               mUxt;
    /* Handle Cell RSSI notification */
    private int Handle(CellRssiChanged notif)
    {
        long   localTime = notif.LocalTimeMsSince1970();
        int    rssi = notif.GetRssi_dBm();
        if (WfLog.mLevel >= 5)
        {
            WfLog.Noise("BehaviorMgr", "CellRssiChanged: rssi=" + rssi);
        }
        // The lock covers only the state update. The log line above runs unlocked.
        synchronized (this)
        {
            HandleCellRssiChanged(localTime , rssi);
            return 0;
        }
    }
    private void UpdateServerTalkStatus(TServerTalkStatus status)
    {
        // Only the first active measurement is updated, checked in the order Wi-Fi, cell, WiMAX. A
        // no-conn measurement never receives a status.
        ConnMeasurement    conn = null;
        /* Find the current measurement */
        if (InWifiMeasurement())
        {
            conn = mWiFiMeasurement;
        }
        else if (InCellMeasurement())
        {
            conn = mCellMeasurement;
        }
        else if (InWimaxMeasurement())
        {
            conn = mWimaxMeasurement;
        }
        if (conn != null)
        {
            /* Found a measurement */
            if (status.FromEnumToInt() > conn.serverTalkStatus.FromEnumToInt())
            {
                conn.serverTalkStatus = status;
            }
        }
    }

    private void HandleCellRssiChanged(long localTime , int rssi)
    {
        // A cell RSSI change outside a cell measurement is dropped silently, unlike the Wi-Fi
        // case, which logs a warning.
        if (InCellMeasurement())
        {
            mCellMeasurement.SetCurrentRssi(rssi);
            // The RSSI is narrowed to a byte, so dBm values outside -128..127 would wrap.
            mUxt.OnCellRssiChanged(localTime, (byte)rssi);
        }
    }
    private void HandleWimaxRssiChanged(int rssi)
    {
        if (InWimaxMeasurement())
        {
            mWimaxMeasurement.SetCurrentRssi(rssi);
        }
    }
    private void HandleWifiRssiChanged(long localTime , int rssi)
    {
        if (InWifiMeasurement())
        {
            mWiFiMeasurement.SetCurrentRssi(rssi);
            // The RSSI is narrowed to a byte, so dBm values outside -128..127 would wrap.
            mUxt.OnWifiRssiChanged(localTime, (byte)rssi);
        }
        else
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr", "Got RSSI change notification while Wi-Fi was not reported as connected");
            }
        }
    }
    private void InitEvent(BaseNotif notif, TRecType recType)
    {
        InitEvent(notif.LocalTimeMsSince1970(), recType);
    }
    /* Reset the current event with the given local time and record type */
    private void InitEvent(long localTime, TRecType recType)
    {
        /* Compute server time, if the server time is known */
        long   serverTime = 0;
        // Server time stays 0 until the server time is known. For example, localTime 10000 with
        // LocalMinusServer 2000 gives serverTime 8000.
        if (mPersist.getServerMs() > 0)
        {
            serverTime = localTime - mPersist.LocalMinusServer();
        }
        mEvent.Reset(localTime, serverTime, recType, mWefiVersion, GetConnectionId());
    }
    private int StoreEvent(BaseNotif notif)
    {
        return StoreEvent(notif.LocalTimeMsSince1970());
    }
    /*
    If sending a report, add the event to pending items list. Otherwise, add it to the storage.
    Before storing or queuing the event, make sure we don't exceed the max number of items
    */
    private int            StoreEvent(long localTime)
    {
        final int    fileLimitMargin = 1; /* Room for that last "limit exceeded" event */
        int    err = 0;
        int    numStorage = mStorage.NumItems();
        int    numPending = mPendingItems.NumItems();
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Storing event: evTmLcl=" + mEvent.evTmLcl + ",connId=" + mEvent.connectionId + ",recType=" + mEvent.recType + ",cnr=" + mEvent.cnr + ",ssid=" + S(mEvent.ssid) + ",duration=" + mEvent.duration + ",int1=" + mEvent.intParam1 + ",str1=" + mEvent.strParam1 + ",fail=" + mEvent.failReason + ",storage=" + numStorage + ",pending=" + numPending);
        }
        // With the default cap of 300, at 299 items only the RTP_FILE_LIMIT_EXCEEDED event may
        // take the last slot. Any other event is dropped and triggers OnFileLimitExceeded instead.
        // At 300 or more everything is refused. A dropped event still returns 0, so callers cannot
        // tell it from a stored one.
        if (numStorage + numPending == mMaxItems - fileLimitMargin)
        {
            /* We have only one item left - that's for the "limit exceeded" event */
            if (mEvent.recType != TRecType.RTP_FILE_LIMIT_EXCEEDED.FromEnumToInt())
            {
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug("BehaviorMgr", "Cannot store event, limit exceeded. Creating limit exceeding event");
                }
                OnFileLimitExceeded(localTime);
                return err;
            }
        }
        else if (numStorage + numPending >= mMaxItems)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr", "Cannot store event, limit exceeded");
            }
            return err;
        }
        // While a report is being sent, new items go to the pending list instead of storage.
        if (mSendingReport)
        {
            err = mPendingItems.Add(mEvent);
        }
        else
        {
            err = AddEventToStorage();
        }
        // The observer is told only about items actually added, and whether they went to the
        // pending list.
        if (err == 0)
        {
            /*  Notify observer */
            PushObserverItem(mSendingReport);
        }
        else
        {
            if (WfLog.mLevel >= 1)
            {
                WfLog.Err("BehaviorMgr", "Failed to " + (mSendingReport ? "add a pending" : "store an") + " event: " + err);
            }
        }
        return err;
    }
    /**
     * The add is committed only when it succeeds and rolled back otherwise. If the transaction
     * cannot start, its error is returned and nothing is rolled back.
     */
    private int    AddEventToStorage()
    {
        int    err = mStorage.StartTransaction();
        if (err == 0)
        {
            err = mStorage.Add(mEvent);
            if (err == 0)
            {
                mStorage.CommitTransaction();
            }
            else
            {
                mStorage.Rollback();
            }
        }
        return err;
    }

    /*  Conclude Wi-Fi measurement and add it to the pending queue or to the storage */
    private void   ConcludeWiFiMeasurement(long localTime, boolean computeDuration, int provisionId, int group, int batteryChargePercent)
    {
        // Traffic, throughput, cost and latency are folded into mWiFiMeasurement first, so the
        // totals reported to mPersist below use the values set there.
        ConcludeWiFiTraffic();
        boolean   externalSession = false;
        if (mWiFiMeasurement.sessType == TSessType.TST_NOT_DECIDED_BY_WEFI)
        {
            externalSession = true;
        }
        boolean   inWifiMeasurement = InWifiMeasurement();
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Conclude Wi-Fi: start=" + mWiFiMeasurement.crTmLcl + ",type=" + mWiFiMeasurement.sessType +
            ",wefi started=" + mWeFiStarted + ",compute=" + computeDuration + ",ignore=" + mWiFiMeasurement.ignoreThis);
        }
        if (inWifiMeasurement)
        {
            // External sessions are forced to be ignored. The flag is then cleared, so it applies
            // to this conclusion only and the next measurement starts unflagged.
            if (externalSession)
            {
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug("BehaviorMgr", "Ignoring external session measurement");
                }
                mWiFiMeasurement.ignoreThis = true;
            }
            if (mWiFiMeasurement.ignoreThis)
            {
                mWiFiMeasurement.ignoreThis = false;
            }
            else
            {
                /* Report unreported session-failures. */
                MsrBase   msr = mWiFiMeasurement;
                AddUnreportedFailureCounters(msr);
                /* Set the provision-Id */
                mWiFiMeasurement.provId = provisionId;
                /* Set measurement group */
                mWiFiMeasurement.group = group;
                // Without computeDuration the duration already held by the measurement is kept and
                // reported as is.
                if (inWifiMeasurement && computeDuration)
                {
                    mWiFiMeasurement.duration = localTime - mWiFiMeasurement.crTmLcl;
                }
                /* Get the total traffic in the current measurement */
                Traffic   total = new Traffic(mWiFiMeasurement.rx, mWiFiMeasurement.tx);
                /* Report the measurement to the persistent parameters */
                mPersist.ReportSessionWiFi(total, mWiFiMeasurement.duration, mWiFiMeasurement.bw);
                if (WfLog.mLevel >= 4)
                {
                    ConcludeWiFiMeasurementLog();
                }
                mWiFiMeasurement.wefiVersion = mWefiVersion;
                // The battery percentage is stored as a byte; values 0..100 fit without change.
                mWiFiMeasurement.batteryPercentEnd = (byte)batteryChargePercent;
                /* Find best-Grade CNRs */
                FindBestGradeCnrs(mWiFiMeasurement);
                /* Queue or store the measurement */
                int    err = StoreWiFiMeasurement(localTime);
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug("BehaviorMgr", "StoreMeasurement returned " + err);
                }
            }
        }
        else
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr", "Trying to conclude a Wi-Fi measurement when Wi-Fi measurement was not started. Ignoring.");
            }
        }
    }
    private void   ConcludeWiFiTraffic()
    {
        LayerTwoConn   wifiSession = mIncompleteMeasurements.mWiFiSession;
        ConnMeasurement   msr = mWiFiMeasurement;
        // rx/tx and cost are only overwritten when the session traffic makes sense; otherwise the
        // previous values stay. Own traffic and latency are concluded in either case.
        if (wifiSession.TrafficMakesSense())
        {
            Traffic   wifiNotSentYet = wifiSession.NotSentYet();
            mWiFiMeasurement.rx = wifiNotSentYet.mRx;
            mWiFiMeasurement.tx = wifiNotSentYet.mTx;
            /* Store throughput information */
            GetThroughputMeasurementsAndResetCounters(msr, wifiSession);
            /* Calculate capex & opex-based traffic cost */
            CalculateCost(msr);
        }
        /* Conclude WeFi own traffic */
        ConcludeWeFiOwnTraffic(msr);
        ConcludeAverageLatency(msr , wifiSession , TConnType.CNT_WIFI);
    }

    private void       CalculateThroughput(ConnMeasurement msr, LayerTwoConn session)
    {
        msr.maxRxThrpt  = session.SessionMaxRxThrpt();
        msr.maxTxThrpt  = session.SessionMaxTxThrpt();
        msr.wAvgRxThrpt = session.SessionWAvgRxThrpt();
        msr.wAvgTxThrpt = session.SessionWAvgTxThrpt();
    }
    /**
     * Throughput is copied before the counters are cleared. Reversing the order would report
     * zeros.
     */
    private void   GetThroughputMeasurementsAndResetCounters(ConnMeasurement msr , LayerTwoConn session)
    {
        CalculateThroughput(msr, session);
        session.ClearThroughput();
    }
    private void   CalculateCost(ConnMeasurement msr)
    {
        long   traffic = msr.rx + msr.tx;
        // Cost scales with total bytes, e.g. mCapex 2 with rx 1000 and tx 500 gives
        // capexTrafficCost 3000.
        msr.capexTrafficCost = msr.mCapex * traffic;
        msr.opexTrafficCost = msr.mOpex * traffic;
    }

    /* Mark all counters as sent, mark the traffic as making sense and clear the throughput counters */
    private void                    ZeroWiFiTraffic()
    {
        LayerTwoConn   wifiSession = mIncompleteMeasurements.mWiFiSession;
        wifiSession.MarkAllAsSent();
        wifiSession.SetTrafficMakesSense(true);
        wifiSession.ClearThroughput();
    }
    /* LOG WiFi Measurement */
    private void ConcludeWiFiMeasurementLog()
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "ConcludeMeasurement: ignore=" + mWiFiMeasurement.ignoreThis + ", sessType=" + mWiFiMeasurement.sessType + ", t=" + mWiFiMeasurement.crTmLcl);
        }
        LogMeasurementTraffic("WiFi", mIncompleteMeasurements.mWiFiSession);
    }
    private static void   LogMeasurementTraffic(String title, LayerTwoConn session)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", title + ": ");
        }
        Traffic   notSentYet = session.NotSentYet();
        // The report copy equals the unsent traffic, so the "Report" line repeats the "NotSent"
        // values.
        Traffic   report = new Traffic(notSentYet);
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", LogTraffic("  Total  ", session.GetTotal()));
        }
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", LogTraffic("  NotSent", notSentYet));
        }
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", LogTraffic("  Report ", report));
        }
    }
    private static String LogTraffic(String title, Traffic traffic)
    {
        return LogTrafficAndOtherInfo(title, traffic, "");
    }
    private static String LogTrafficAndOtherInfo(String title, Traffic traffic, String otherInfo)
    {
        StringBuilder   sb = new StringBuilder(title);

        sb.append(" Rx=");
        sb.append(traffic.mRx);
        sb.append(", Tx=");
        sb.append(traffic.mTx);
        sb.append(otherInfo);
        return sb.toString();
    }

    private void   ConcludeMeasurementLog(ConnMeasurement conn, LayerTwoConn session, TConnType connType)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Conclude " + TConnTypeStr(connType) + " measurement: ignore=" + conn.ignoreThis + ", t=" + conn.crTmLcl);
        }
        LogMeasurementTraffic(TConnTypeStr(connType) , session);
    }

    /* Returns the id of the provisioning cache file with the newest server timestamp, or -1 */
    private int ProvisionId_CALLSBACK()
    {
        // Returns -1 when the list is null, empty, or has no timestamp above -1. Because the
        // comparison is strict, the first file wins among equal timestamps.
        int   fileId = -1;
        long   timestamp = -1;
        ArrayList<BehaviorCacheFileDataItf>   lst = WfBehaveMeta.GetCacheFiles_CALLSBACK("PROV");
        if (lst != null)
        {
            int   size=lst.size();
            for (int i = 0; i < size; i++)
            {
                BehaviorCacheFileDataItf   item = lst.get(i);
                long   itemTimestamp = item.GetServerTimestamp();
                if (itemTimestamp > timestamp)
                {
                    timestamp = itemTimestamp;
                    fileId = item.GetFileId();
                }
            }
        }
        return fileId;
    }
    /* StoreWiFiMeasurement - If sending a report, add the Wi-Fi measurement to the pending items list.
    Otherwise, add it to the storage. */
    private int             StoreWiFiMeasurement(long localTime)
    {
        int    err = 0;
        final int   fileLimitMargin = 1; /* Room for that last "limit exceeded" event */
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Store Wi-Fi measurement: connId=" + mWiFiMeasurement.connectionId + ", parConnId=" + mWiFiMeasurement.parentConnId + ", report= " + mSendingReport + ", numStore= " + mStorage.NumItems() + ", numPending=" + mPendingItems.NumItems() + ", max=" + mMaxItems);
        }
        int   numItems = mStorage.NumItems() + mPendingItems.NumItems();
        // Measurements are refused one item earlier than events, so the last slot stays free for
        // the "limit exceeded" event. OnFileLimitExceeded fires only at exactly mMaxItems - 1 (299
        // by default), so later refusals above that count do not repeat it. Refusal returns 0.
        if (numItems >= mMaxItems - fileLimitMargin)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr", "Cannot store measurement, limit exceeded.");
            }
            if (numItems == mMaxItems - fileLimitMargin)
            {
                OnFileLimitExceeded(localTime);
            }
        }
        else
        {
            if (mSendingReport)
            {
                err = mPendingItems.Add(mWiFiMeasurement);
            }
            else
            {
                err = AddWiFiMeasurementToStorage();
            }
            if (err == 0)
            {
                /*  Notify observer */
                PushObserverItem(mSendingReport);
            }
            else
            {
                if (WfLog.mLevel >= 1)
                {
                    WfLog.Err("BehaviorMgr", "Failed to " + (mSendingReport ? "add a pending" : "store a") + " Wi-Fi measurement: " + err);
                }
            }
        }
        return err;
    }

    /**
     * The add is committed only when it succeeds and rolled back otherwise. If the transaction
     * cannot start, its error is returned and nothing is rolled back.
     */
    private int    AddWiFiMeasurementToStorage()
    {
        int    err = mStorage.StartTransaction();
        if (err == 0)
        {
            err = mStorage.Add(mWiFiMeasurement);
            if (err == 0)
            {
                mStorage.CommitTransaction();
            }
            else
            {
                mStorage.Rollback();
            }
        }
        return err;
    }
    /*
    * Remember when the limit was first exceeded and, when not sending a report, purge the stored data
    * and add the "limit exceeded" and "limit recover" events.
    */
    private void           OnFileLimitExceeded(long localTime)
    {
        if (WfLog.mLevel >= 2)
        {
            WfLog.Warn("BehaviorMgr", "File limit exceeded. While-sending=" + mSendingReport + ",storage=" + mStorage.NumItems() + ",pending=" + mPendingItems.NumItems());
        }
        // The time is only set while it is zero, so repeated overflows keep the earliest one. The
        // "limit exceeded" event below is created with that earliest time, not with localTime.
        if (mPersist.getLastLimitExceededMs() == 0)
        {
            mPersist.setLastLimitExceededMs(localTime);
        }
        boolean   purgeSuccess = false;
        // Stored data is purged only when no report is being sent.
        if (!mSendingReport)
        {
            /* The data is not purged while sending a report */
            try
            {
                mStorage.PurgeData();
                purgeSuccess = true;
            }
            catch (IOException e)
            {
                if (WfLog.mLevel >= 2)
                {
                    WfLog.Warn("BehaviorMgr", "OnFileLimitExceeded: Failed to purge data: " + e.toString());
                }
            }
        }
        // Both events are created only after a successful purge, exceeded first and recover
        // second. When sending a report, or when the purge fails, no event is created.
        if (purgeSuccess)
        {
            CreateLimitExceededEvent(mPersist.getLastLimitExceededMs());
            /* Add a "LimitRecover" event */
            CreateLimitRecoverEvent(localTime);
        }
    }

    /**
     * Same cap rules as StoreWiFiMeasurement: refused from mMaxItems - 1, and the overflow is
     * handled only at exactly that count.
     */
    private int   StoreCellMeasurement(long localTime)
    {
        int    err = 0;
        final int   fileLimitMargin = 1; /* Room for that last "limit exceeded" event */
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Store cell measurement: connId=" + mCellMeasurement.connectionId + ", parConnId=" + mCellMeasurement.parentConnId + ", report= " + mSendingReport + ", numStore= " + mStorage.NumItems() + ", numPending=" + mPendingItems.NumItems() + ", max=" + mMaxItems);
        }
        int   numItems = mStorage.NumItems() + mPendingItems.NumItems();
        if (numItems >= mMaxItems - fileLimitMargin)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr", "Cannot store cell measurement, limit exceeded.");
            }
            if (numItems == mMaxItems - fileLimitMargin)
            {
                OnFileLimitExceeded(localTime);
            }
        }
        else
        {
            if (mSendingReport)
            {
                err = mPendingItems.Add(mCellMeasurement);
            }
            else
            {
                err = AddCellMeasurementToStorage();
            }
            if (err == 0)
            {
                /*  Notify observer */
                PushObserverItem(mSendingReport);
            }
            else
            {
                if (WfLog.mLevel >= 1)
                {
                    WfLog.Err("BehaviorMgr", "Failed to " + (mSendingReport ? "add a pending" : "store a") + " cell measurement: " + err);
                }
            }
        }
        return err;
    }
    private int    AddCellMeasurementToStorage()
    {
        int    err = mStorage.StartTransaction();
        if (err == 0)
        {
            err = mStorage.Add(mCellMeasurement);
            if (err == 0)
            {
                mStorage.CommitTransaction();
            }
            else
            {
                mStorage.Rollback();
            }
        }
        return err;
    }
    /**
     * Same cap rules as StoreWiFiMeasurement: refused from mMaxItems - 1, and the overflow is
     * handled only at exactly that count.
     */
    private int    StoreWimaxMeasurement(long localTime)
    {
        int    err = 0;
        final int   fileLimitMargin = 1; /* Room for that last "limit exceeded" event */
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Store WiMAX measurement: connId=" + mWimaxMeasurement.connectionId + ", parConnId=" + mWimaxMeasurement.parentConnId + ", report= " + mSendingReport + ", numStore= " + mStorage.NumItems() + ", numPending=" + mPendingItems.NumItems() + ", max=" + mMaxItems);
        }
        int   numItems = mStorage.NumItems() + mPendingItems.NumItems();
        if (numItems >= mMaxItems - fileLimitMargin)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr", "Cannot store cell measurement, limit exceeded.");
            }
            if (numItems == mMaxItems - fileLimitMargin)
            {
                OnFileLimitExceeded(localTime);
            }
        }
        else
        {
            if (mSendingReport)
            {
                err = mPendingItems.Add(mWimaxMeasurement);
            }
            else
            {
                err = AddWimaxMeasurementToStorage();
            }
            if (err == 0)
            {
                /*  Notify observer */
                PushObserverItem(mSendingReport);
            }
            else
            {
                if (WfLog.mLevel >= 1)
                {
                    WfLog.Err("BehaviorMgr", "Failed to " + (mSendingReport ? "add a pending" : "store a") + " WiMAX measurement: " + err);
                }
            }
        }
        return err;
    }
    private int    AddWimaxMeasurementToStorage()
    {
        int    err = mStorage.StartTransaction();
        if (err == 0)
        {
            err = mStorage.Add(mWimaxMeasurement);
            if (err == 0)
            {
                mStorage.CommitTransaction();
            }
            else
            {
                mStorage.Rollback();
            }
        }
        return err;
    }
    /**
     * Same cap rules as StoreWiFiMeasurement: refused from mMaxItems - 1, and the overflow is
     * handled only at exactly that count.
     */
    private int    StoreNoConnMeasurement(long localTime)
    {
        int    err = 0;
        final int   fileLimitMargin = 1; /* Room for that last "limit exceeded" event */
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Store no-conn measurement: connId=" + mNoConnMeasurement.connectionId + ", parConnId=" + mNoConnMeasurement.parentConnId + ", numStore= " + mStorage.NumItems() + ", numPending=" + mPendingItems.NumItems() + ", max=" + mMaxItems);
        }
        int   numItems = mStorage.NumItems() + mPendingItems.NumItems();
        if (numItems >= mMaxItems - fileLimitMargin)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr", "Cannot store no-conn measurement, limit exceeded.");
            }
            if (numItems == mMaxItems - fileLimitMargin)
            {
                OnFileLimitExceeded(localTime);
            }
        }
        else
        {
            if (mSendingReport)
            {
                err = mPendingItems.Add(mNoConnMeasurement);
            }
            else
            {
                err = AddNoConnMeasurementToStorage();
            }
            if (err == 0)
            {
                /*  Notify observer */
                PushObserverItem(mSendingReport);
            }
            else
            {
                if (WfLog.mLevel >= 1)
                {
                    WfLog.Err("BehaviorMgr", "Failed to " + (mSendingReport ? "add a pending" : "store a") + " no-conn measurement: " + err);
                }
            }
        }
        return err;
    }
    private int    AddNoConnMeasurementToStorage()
    {
        int    err = mStorage.StartTransaction();
        if (err == 0)
        {
            err = mStorage.Add(mNoConnMeasurement);
            if (err == 0)
            {
                mStorage.CommitTransaction();
            }
            else
            {
                mStorage.Rollback();
            }
        }
        return err;
    }
}
