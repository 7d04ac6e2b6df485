package com.bratenor.monitor.infra;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.bratenor.infra.WeFiThreadPool;
import com.bratenor.infra.WeFiTimerTask;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.concurrent.ScheduledFuture;

/**
 * On creation this starts a log listener thread and a fixed-rate check. The check stops the
 * service once the run duration has passed since activation, and restarts the listener when
 * nothing was logged for a whole interval.
 */
public class BaseMonitorService extends Service {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public static final String WEFI_NOT_INSTALLED = "WeFi application is not installed";
	public static final String USE_GMAIL_MESSAGE = "Please use Gmail for sending log file";
	public static final String LOG_FILE_NAME_PREFIX = "wefi_monitor.";
	public static final String LOG_FILE_NAME_SUFFIX = ".gz";
	public static final String ZIP_FILENAME_SUFFIX = ".txt.gz";
	public static final String ZIP_FILENAME_PREFIX = "wefi_logs_";
	public static final String FILE_NOT_FOUND_MESSAGE = "Log file doesn't exist in WeFi directory, please check your SD card or try again";
	/**
	 * Static fields outlive a single service instance in the process, so a recreated service sees
	 * earlier timestamps.
	 */
	public static Timestamp lastWriteToLogTime = null;
	private static Timestamp s_lastTaskRun = null;
	private static volatile Thread s_logListenerThread = null;
	private ScheduledFuture<?> m_scheduled;

	private final IBinder mBinder = new LocalBinder();

	// defined specifically for the application
	BaseSpecificInfo specInfo = null;

	public class LocalBinder extends Binder {
		BaseMonitorService getService() {
			return BaseMonitorService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(getSpecInfo().getLogTag(), "Received start id " + startId + ": " + intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// specInfo must be non-null before onCreate, because both steps, and onStart and
		// onDestroy, dereference getSpecInfo().
		startLogListener();
		startCheckIfProcessIsAlive();
	}

	@Override
	public void onDestroy() {
		Log.i(getSpecInfo().getLogTag(),"BaseMonitorService - OnDestroy");

		if (m_scheduled != null) {
			Log.i(getSpecInfo().getLogTag(), "BaseMonitorService - shut down startCheckIfProcessIsAlive thread");
			// Passing true interrupts a check that is running at that moment.
			m_scheduled.cancel(true);
		}

		super.onDestroy();
	}

	private class WeFiMonitorTimerTask extends WeFiTimerTask {

		public WeFiMonitorTimerTask() {
			super("Monitor");
		}

		@Override
		public void onTimerRun()
		{
			// first, check if the duration is over - if so, kill the service
			int durationInMinutes = getSpecInfo().getRunDuration();
			// -1 disables the run limit.
			if (durationInMinutes != -1) {
				Timestamp activateTime = getSpecInfo().getActivationTime();
				if (activateTime != null) {
					// add the runDuration to the activated time, and the end result should
					// be less than now
					Calendar now = Calendar.getInstance();
					Calendar nowMinusDurationMin = (Calendar) now.clone();
					// For example, with duration 60 and now at 14:30, this gives 13:30. An
					// activation at 13:00 is earlier, so the service stops.
					nowMinusDurationMin.add(Calendar.MINUTE, -durationInMinutes);
					Timestamp dateMinusDuration = new Timestamp(nowMinusDurationMin.getTimeInMillis());

					Log.d(getSpecInfo().getLogTag(),"startCheckIfProcessIsAlive - activateTime= " + activateTime + " and dateMinusDuration = " + dateMinusDuration);
					if (dateMinusDuration.compareTo(activateTime) > 0) {
						// the date minus the duration is after the activation time - stop the service
						Log.w(getSpecInfo().getLogTag(), "startCheckIfProcessIsAlive - dateMinusDuration bigger than activateTime - stop the service");
						// in case we want something to occur before we actually stop the service
						getSpecInfo().beforeStopService();
						stopSelf();
					}
				} else {
					Log.w(getSpecInfo().getLogTag(), "startCheckIfProcessIsAlive - runDuration= " + getSpecInfo().getRunDuration() + " and activateTime = null");
				}
			}

			// then, check if something was written to log since the last run - if not, restart the log listener
			if (lastWriteToLogTime != null) {
				Log.i(getSpecInfo().getLogTag(), "startCheckIfProcessIsAlive - lastTaskRun = " + String.valueOf(s_lastTaskRun) + " lastWriteToLogTime = " + lastWriteToLogTime);
			} else {
				Log.i(getSpecInfo().getLogTag(), "startCheckIfProcessIsAlive - lastTaskRun = " + String.valueOf(s_lastTaskRun) + " lastWriteToLogTime is null");
			}
			// The first run only records its time. On a later run, no last log write, or one older than
			// the previous run, means nothing was logged during a full interval. Clearing s_lastTaskRun
			// makes the next run only record time, which gives the new listener a whole interval.
			if (s_lastTaskRun == null) {
					s_lastTaskRun = new Timestamp(System.currentTimeMillis());
			} else if (lastWriteToLogTime == null || lastWriteToLogTime.before(s_lastTaskRun)) {
				Log.i(getSpecInfo().getLogTag(), "startCheckIfProcessIsAlive - find that nothing was written to log for " + getSpecInfo().checkAliveIntervalInMinutes() + " minutes lastTaskRun = " + String.valueOf(s_lastTaskRun) + " lastWriteToLogTime = " + lastWriteToLogTime);
				s_lastTaskRun = null;
				// Start the log listener again - in case it wasn't already started or died
				startLogListener();
			} else {
				s_lastTaskRun = new Timestamp(System.currentTimeMillis());
			}
		}
	}


	private void startLogListener() {
		// A previous listener thread is interrupted, and stops at its next line.
		if (s_logListenerThread != null)
			s_logListenerThread.interrupt();
		s_logListenerThread = new Thread(new LogListener(getSpecInfo()));
		s_logListenerThread.start();
	}

	private void startCheckIfProcessIsAlive() {
		// periodically check if the process is alive and listening
		int delay = 1*60;
		m_scheduled = WeFiThreadPool.scheduleFixedRateTask(new WeFiMonitorTimerTask(),
				delay,
				getSpecInfo().checkAliveIntervalInMinutes()*60*1000);
	}

	public static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public BaseSpecificInfo getSpecInfo() {
		return specInfo;
	}

	public void setSpecInfo(BaseSpecificInfo specInfo) {
		this.specInfo = specInfo;
	}

}
