/*
 * Wraps one one-shot task on the shared WeFiThreadPool. Start records the observer and the
 * context, then schedules a TimerRunnable after the given delay, and when it fires that runnable
 * calls the observer's Timer_OnTime with the context. Cancel cancels the pending future if there
 * is one. A second Start throws, even after Cancel, because m_scheduled is set once and never
 * cleared.
 */
package com.bratenor.cross.factories.time;

import com.bratenor.infra.WeFiThreadPool;
import com.bratenor.infra.WeFiTimerTask;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.xcpt.WfException;

import java.util.concurrent.ScheduledFuture;

public class WeFiTimer implements WfTimerItf 
{
	private static final LoggerWrapper LOG = 
			LoggerWrapper.getLogger(LogSection.CROSS_IMPL);

	/**
	 * Shared by all timers and wrapped back to 0 after 999, so ids repeat every 1000 timers and
	 * serve only to tag log lines.
	 */
	private static int s_idCounter = 0;
	
	private WfUnknownItf 		m_context;
	private WfTimerObserverItf 	m_observer;
	private int					m_timerId;
	
	private ScheduledFuture<?>				m_scheduled;
	
	public WeFiTimer()
	{
		// -1 marks a timer that has not been started; Start assigns a real id.
		m_timerId = -1;
	}
	@Override
	public void Cancel() 
	{
		if (m_scheduled != null)
		{
			// Passing true lets cancel interrupt the observer callback if it is already running;
			// on a timer that was never started, Cancel does nothing.
			m_scheduled.cancel(true);
			LOG.d("WeFiTimer.cancel, id=" + m_timerId);
		}
	}

	@Override
	public void Start(long milliSeconds, WfTimerObserverItf observer,
			WfUnknownItf context) throws WfException 
	{
		if (m_scheduled != null)
		{
			throw new WfException("timer already started! id=" + m_timerId);
		}
		
		TimerRunnable timerRnbl = new TimerRunnable();
		m_timerId = getTimerTaskId();
		LOG.ds("WeFiTimer.start: Schedule new Timer task each " + milliSeconds + 
				" milliSeconds, Id=" + m_timerId);
		m_context = context;
		m_observer = observer;
		try 
		{
			// The observer and context are stored before scheduling, so they are in place before
			// the task can run.
			m_scheduled = WeFiThreadPool.scheduleOneTimeTask(timerRnbl, milliSeconds);
		} 
		catch (Throwable t) 
		{
			// Any failure to schedule is reported and turned into a WfException, and m_scheduled
			// stays null, so Start can be called again.
			ErrorReportsMngr.developerForcedError(t, "Failed to start timer", "");
			throw new WfException(t.toString());
		}
	}
	/////////////////////////////////// private methods ///////////////////////////
	private static int getTimerTaskId()
	{
		int ans = s_idCounter;
		s_idCounter = increase(s_idCounter); 
		return ans;
	}
	private static int increase(int value)
	{
		// Keeps ids in 0..999; for example, 999 becomes 0.
		int ans = (value + 1) % 1000;
		return ans;
	}

	/////////////////////////// Runnable implementation ///////////////
	private class TimerRunnable extends WeFiTimerTask
	{
		public TimerRunnable ()
		{
			super("CrossTimerRunnable_" + m_timerId);
		}
		
		@Override
		public void onTimerRun() 
		{
			LOG.d("WeFiTimer: Start Timer task,id=" + m_timerId);
			m_observer.Timer_OnTime(m_context);
		}
	}
}
