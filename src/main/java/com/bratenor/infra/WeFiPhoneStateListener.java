package com.bratenor.infra;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

/**
 * Base phone state listener. Each OS callback is handed to the thread pool given at construction,
 * where the matching inXxx method runs; with no pool it runs on the caller's thread.
 */
public abstract class WeFiPhoneStateListener extends PhoneStateListener {

    private final PoolExecutor m_executor;

    /**
     * The OS callbacks arrive on the looper of the thread that constructs the listener (the engine's
     * main thread); they are handed on at once.
     */
    public WeFiPhoneStateListener(PoolExecutor executor) {
        super();
        m_executor = executor;
    }

    protected abstract void inCallForwardingIndicatorChanged(boolean cfi);

    protected abstract void inCallStateChanged(int state, String incomingNumber);

    protected abstract void inCellLocationChanged(CellLocation location);

    protected abstract void inDataActivity(int direction);

    protected abstract void inDataConnectionStateChanged(int state);

    protected abstract void inMessageWaitingIndicatorChanged(boolean mwi);

    protected abstract void inServiceStateChanged(ServiceState serviceState);

    protected abstract void inSignalStrengthChanged(int asu);

    protected abstract void inSignalStrengthsChanged(SignalStrength signalStrength);

    private void dispatch(String name, final Runnable action) {
        WeFiRunnable rnbl = new WeFiRunnable(m_executor, name) {
            @Override
            public void onRun() throws Exception {
                action.run();
            }
        };
        if (m_executor != null) {
            rnbl.submitOnThreadPool();
        } else {
            rnbl.run();
        }
    }

    @Override
    public void onCallForwardingIndicatorChanged(final boolean cfi) {
        dispatch("onCallForwardingIndicatorChanged", new Runnable() {
            public void run() { inCallForwardingIndicatorChanged(cfi); }
        });
    }

    @Override
    public void onCallStateChanged(final int state, final String incomingNumber) {
        dispatch("onCallStateChanged", new Runnable() {
            public void run() { inCallStateChanged(state, incomingNumber); }
        });
    }

    @Override
    public void onCellLocationChanged(final CellLocation location) {
        dispatch("onCellLocationChanged", new Runnable() {
            public void run() { inCellLocationChanged(location); }
        });
    }

    @Override
    public void onDataActivity(final int direction) {
        dispatch("onDataActivity", new Runnable() {
            public void run() { inDataActivity(direction); }
        });
    }

    @Override
    public void onDataConnectionStateChanged(final int state) {
        dispatch("onDataConnectionStateChanged", new Runnable() {
            public void run() { inDataConnectionStateChanged(state); }
        });
    }

    @Override
    public void onMessageWaitingIndicatorChanged(final boolean mwi) {
        dispatch("onMessageWaitingIndicatorChanged", new Runnable() {
            public void run() { inMessageWaitingIndicatorChanged(mwi); }
        });
    }

    @Override
    public void onServiceStateChanged(final ServiceState serviceState) {
        dispatch("onServiceStateChanged", new Runnable() {
            public void run() { inServiceStateChanged(serviceState); }
        });
    }

    @Override
    public void onSignalStrengthChanged(final int asu) {
        dispatch("onSignalStrengthChanged", new Runnable() {
            public void run() { inSignalStrengthChanged(asu); }
        });
    }

    @Override
    public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
        dispatch("onSignalStrengthsChanged", new Runnable() {
            public void run() { inSignalStrengthsChanged(signalStrength); }
        });
    }
}
