package com.bratenor.engine;

import android.util.Log;

import com.bratenor.engine.logic.VerifyUnit;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiDataConnectionType;

import java.net.InetAddress;

/*
 * Class responsible for measurements of the chosen (current) internet connection of the device.
 * Currently, includes latency check only.
 */
public class ConnectionTester {

	protected static final int LATENCY_TIMEOUT = 100000;
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	private static final Object LATENCY_LOCK = new Object();
	private WeFiRunnable m_latencyRnbl;
	private WeFiMeasurementsLstnr m_lstnr;
	private long m_lastCheckStartTime;
	private WeFiDataConnectionType m_conype;
	/**
	 * Static, so it is shared by all instances. inProgress() is true while any instance has a
	 * check queued or running.
	 */
	private static int s_inPrgrs = 0;
	private static String CHECK_URI = null;
	private boolean m_pending = false;

	public ConnectionTester(WeFiMeasurementsLstnr lstnr) {
		m_lstnr = lstnr;
		// The host is set only once per process, by the first constructor call.
		if (CHECK_URI == null)
			CHECK_URI = "cdn-test.example";
		initLatencyPerformer();
	}

	private void initLatencyPerformer() {
		class ConnectionTesterRunnable extends WeFiRunnable {
			public ConnectionTesterRunnable() {
				super(PoolExecutor.GLOBAL_TASKS, "LatencyCheck");
			}

			@Override
			public void onRun() throws Exception {
				final WeFiDataConnectionType conType;
				synchronized (LATENCY_LOCK) {
					// Cleared as soon as the run starts, so a checkLatency() call made during the
					// measurement can queue the next one.
					m_pending = false;
					conType = m_conype;
				}
				LOG.d("Starting latency check. s_inPrgrs=", s_inPrgrs);

				m_lastCheckStartTime = System.currentTimeMillis();

				VerifyUnit vu = new VerifyUnit(CHECK_URI, LATENCY_TIMEOUT);
				final long millis = vu.verifyLatencyMillis();
				// Decremented only after the measurement returns, so inProgress() stays true for
				// the whole check.
				synchronized (LATENCY_LOCK) {
					s_inPrgrs--;
				}

				// The result is delivered on the engine-core pool, not this worker. The connection
				// type is the one taken when this run started.
				WeFiRunnable latencyResultRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, "LatencyResult("
						+ s_inPrgrs + "(") {
					@Override
					public void onRun() throws Exception {
						m_lstnr.onLatencyTestResult(millis, conType);
					}
				};
				latencyResultRnbl.submitOnThreadPool();

				// latency check failed - try a plain ping to the same host
				if (millis < 0) {
					try {
						long time = System.currentTimeMillis();
						// The ping outcome is only logged. The listener has already been given the
						// negative value.
						boolean pingSuccess = InetAddress.getByName("cdn-test.example").isReachable(2500);
						if (pingSuccess)
							time = System.currentTimeMillis() - time;
						else
							time = -1;
						LOG.d("Attempt to latency by ping cdn-test.example: millis=" + time);
					} catch (Exception e) {
						LOG.d("Attempt to latency by ping cdn-test.example: Exception= ", e.toString());
						// nothing to do here
					}
				}
			}
		}

		m_latencyRnbl = new ConnectionTesterRunnable();
	}

	// only one measurement can be performed at one point in time...
	// if a measurement is already pending (queued but not run yet) the new
	// request is not queued
	public void checkLatency(WeFiDataConnectionType conType) {
		// schedule a latency check
		try {
			// Updated on every call, even when a check is already pending and nothing new is
			// queued.
			m_lastCheckStartTime = System.currentTimeMillis();
			synchronized (LATENCY_LOCK) {
				// A call made while a check is pending is dropped, including its conType.
				if (!m_pending) {
					m_pending = true;
					s_inPrgrs++;

					m_conype = conType;
					LOG.i("Submiting latency check on queue, s_inPrgrs=", s_inPrgrs);
					m_latencyRnbl.submitOnThreadPool();
				}
			}
		} catch (Exception e) {
			LOG.w("Error in LatencyTester: ", Log.getStackTraceString(e));
		}
	}

	public long lastCheckTime() {
		return m_lastCheckStartTime;
	}

	public WeFiDataConnectionType lastCheckType() {
		return m_conype;
	}

	public boolean inProgress() {
		return s_inPrgrs != 0;
	}
}
