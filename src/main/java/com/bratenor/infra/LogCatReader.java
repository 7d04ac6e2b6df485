/*
 * Runs the logcat command to read recent main-buffer output and returns the lines that contain any
 * of the given filter words, ignoring case. A higher minimum log level requests fewer lines. The
 * process and both readers are held in fields only for one call and are destroyed or closed and
 * nulled in the finally block. Because the fields are shared, two reads at once on one instance
 * would overwrite each other's handles. When run as a pool task it filters on one word and
 * discards the result.
 */
package com.bratenor.infra;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogCatReader extends WeFiRunnable
{
	private static final int MAX_LOG_LINES = 7500;
	private static final int MIN_LOG_LINES = 2500;
	private static final int INFONUM_LOG_LINES = 4500;
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.UTILS);
	
	private Process m_logcatProc;  
	private BufferedReader m_Reader;
	private BufferedReader m_err;

	public LogCatReader(String actionName) 
	{
		super(PoolExecutor.GLOBAL_TASKS, actionName);
	}

	

	public StringBuilder readLogCat(String[] aOnly)
	{
		StringBuilder Lines = new StringBuilder(7500);
		// Lowercases the filter words in place, which changes the caller's array, so matching
		// compares lowercase forms.
		if(aOnly!=null && aOnly.length>0)//it is here to avoid a lot of string operation.
		{	
		for (int i = 0 ; i < aOnly.length ; i++)
		{
			aOnly[i] = aOnly[i].toLowerCase();
		}
		}
		try
		{
			// For example, a minimum level of 5 requests 2500 lines, 4 requests 4500, and 3 or
			// below requests 7500.
			int splitter = MAX_LOG_LINES;
			if(LoggerWrapper.getMinLogLevel() > 4)
				splitter = MIN_LOG_LINES;
			else if(LoggerWrapper.getMinLogLevel() > 3)
				splitter = INFONUM_LOG_LINES;

			// -d dumps the log and exits, so the read loop ends when the output runs out; -t keeps
			// only the last splitter lines.
			m_logcatProc = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-d", "-b", "main", "*:V", "-t", String.valueOf(splitter) });
			m_Reader = new BufferedReader(new InputStreamReader(m_logcatProc.getInputStream()), 2048);
			m_err = new BufferedReader(new InputStreamReader(m_logcatProc.getErrorStream()), 2048);
			String line;
			while ((line = m_Reader.readLine()) != null) {
				// Empty lines are skipped even when no filter is given.
				if (line.length() == 0) 
					continue;
				
				boolean isOK = false;
				if(aOnly!=null && aOnly.length>0)
				{
					for (String STR : aOnly)
					{
						String lowerCaseStr = line.toLowerCase();
						if (lowerCaseStr.contains(STR))
						{
							isOK=true;
							break;
						}
					}
				}
				else
				{
					isOK = true;
				}
				if(isOK)
				{
					Lines.append(line).append("\n");
				}

			}
		}
		catch (IOException e)
		{
			LOG.e("error reading log",e);
		}
		finally
		{
			// Cleanup runs whether reading finished or failed, and whatever was collected is still
			// returned.
			if(m_logcatProc != null)
			{
				m_logcatProc.destroy();
				m_logcatProc = null;
			}
			if(m_Reader!=null)
			{
				try{
					m_Reader.close();
					m_Reader = null;
				} catch (IOException e) 
				{
					ErrorReportsMngr.developerForcedError(e, "LogCatReader.readLogcat: br not close, leak");
				}
			}
			if(m_err!=null)
			{
				try{
					m_err.close();
					m_err = null;
				}catch (IOException e) 
				{
					ErrorReportsMngr.developerForcedError(e, "LogCatReader.readLogcat: br not close, leak");
				}
			}
		}
		return Lines;
	}
	
	@Override
	public void onRun() 
	{
		String[] only = {"WeFi"};
		this.readLogCat(only);
	}

}
