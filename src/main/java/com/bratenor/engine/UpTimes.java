package com.bratenor.engine;

import android.os.SystemClock;

import java.util.Date;

/**
 * The device's and the engine's up times, taken when the engine service starts and logged with the
 * engine's state.
 */
public class UpTimes {

    private long m_wallClockMillis;
    private long m_elapsedRealtimeMillis;
    private long m_uptimeMillis;

    public void regenerateUpTimes() {
        m_wallClockMillis = System.currentTimeMillis();
        m_elapsedRealtimeMillis = SystemClock.elapsedRealtime();
        m_uptimeMillis = SystemClock.uptimeMillis();
    }

    @Override
    public String toString() {
        return "started=" + new Date(m_wallClockMillis)
                + ", sinceBoot=" + (m_elapsedRealtimeMillis / 1000) + "s"
                + ", awakeSinceBoot=" + (m_uptimeMillis / 1000) + "s"
                + ", engineUp=" + ((SystemClock.elapsedRealtime() - m_elapsedRealtimeMillis) / 1000) + "s";
    }
}
