/*
 * Turns an Android log level into the cross code's 0 to 5 trace level and pushes it to the single
 * observer kept from CreateLogger, and again on each setLoggingLevel. The observer is the only
 * shared state: CreateLogger replaces it, ReleaseLogger clears it, and while none is set a level
 * change is only stored.
 */
package com.bratenor.cross.factories.logger;

import android.util.Log;

import com.bratenor.base.LogChannel;
import com.bratenor.logger.LogLevelChangeObserverItf;
import com.bratenor.logger.LoggerFactoryItf;
import com.bratenor.logger.LoggerItf;
import com.bratenor.logger.TCrashReportType;

/**
 * Creates the cross-platform logger over an app log channel. The level is given as an Android log
 * level (Log.VERBOSE to Log.ERROR) and handed to the cross code as 5 (noise) down to 1 (error).
 */
public class LoggerFactory implements LoggerFactoryItf
{
	private static final int MONITOR_LEVEL = 1000;

	private final LogChannel m_log;
	private int m_androidLevel;
	private LogLevelChangeObserverItf m_observer;

	public LoggerFactory(LogChannel log, int androidLevel)
	{
		m_log = log;
		m_androidLevel = androidLevel;
	}

	@Override
	public LoggerItf CreateLogger(LogLevelChangeObserverItf observer)
	{
		m_observer = observer;
		notifyLevel();
		return new CrossLogger();
	}

	@Override
	public void ReleaseLogger(LoggerItf logger)
	{
		// The logger argument is not used; dropping the observer means later setLoggingLevel calls
		// notify nobody.
		m_observer = null;
	}

	public void setLoggingLevel(int androidLevel)
	{
		m_androidLevel = androidLevel;
		notifyLevel();
	}

	private void notifyLevel()
	{
		if (m_observer != null)
		{
			int level = crossLevel(m_androidLevel);
			// Example: Log.INFO (4) gives cross level 3, so the monitor level sent is 1000;
			// Log.WARN (5) gives 2 and monitor 0.
			m_observer.OnLogLevelChange(level, level >= 3 ? MONITOR_LEVEL : 0);
		}
	}

	/**
	 * Log.ERROR (6) gives 1 and Log.VERBOSE (2) gives 5; a level above ERROR turns tracing off.
	 */
	static int crossLevel(int androidLevel)
	{
		// Example: Log.DEBUG (3) gives 7 - 3 = 4; a value below VERBOSE, such as 1, gives 6 and
		// clamps to 5.
		int level = (Log.ERROR + 1) - androidLevel;
		return Math.max(0, Math.min(5, level));
	}

	private class CrossLogger implements LoggerItf
	{
		@Override
		public void Trace(int level, String className, String msg)
		{
			// Levels 1 to 4 pick error, warn, info and debug; 5 and any other value, including 0
			// or negatives, go to verbose.
			switch (level)
			{
			case 1:
				m_log.e(className, ": ", msg);
				break;
			case 2:
				m_log.w(className, ": ", msg);
				break;
			case 3:
				m_log.i(className, ": ", msg);
				break;
			case 4:
				m_log.d(className, ": ", msg);
				break;
			default:
				m_log.v(className, ": ", msg);
				break;
			}
		}

		@Override
		public void Monitor(int level, String className, String msg)
		{
			m_log.i("MON ", className, ": ", msg);
		}

		@Override
		public String GetStackTraceString(Throwable throwable)
		{
			return Log.getStackTraceString(throwable);
		}

		@Override
		public void CreateCrashReport(TCrashReportType crashType, String str, Throwable throwable, String moreDetails)
		{
			m_log.e(crashType, ": ", str, " (", moreDetails, ") ", Log.getStackTraceString(throwable));
		}
	}
}
