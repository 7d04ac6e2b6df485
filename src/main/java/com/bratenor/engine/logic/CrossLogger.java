/*
 * Sets up the cross-platform logger once, when the class loads: it builds a LoggerFactory at the
 * level taken from the overrides and installs it into WfLog. init() exists only to trigger that
 * class loading. setLoggingLevel keeps the Cross section level and the factory in step.
 */
package com.bratenor.engine.logic;

import com.bratenor.cross.factories.logger.LoggerFactory;
import com.bratenor.infra.WeFiOverridePrefsDefaults;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.Logger;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.logger.WfLog;

/**
 * Wrapper for a single connection to Cross Platform Logger
 */
class CrossLogger
{
	private static LoggerFactory s_loggerFactory;
	
	static
	{
		try 
		{
			s_loggerFactory = new LoggerFactory(LoggerWrapper.getLogger(LogSection.Cross), WeFiOverridePrefsDefaults.getInstance().engine_getCrossLogLevel());
			WfLog.SetLogger(s_loggerFactory);
		} 
		catch (Throwable e) 
		{
			// A failure is printed and swallowed, which leaves s_loggerFactory null.
			e.printStackTrace();
		}
	}
	
	//just to activate the static section 
	public static void init(){};
	
	
	private CrossLogger(){}
	
	public static void setLoggingLevel(int loggingLevel) {
		Logger.setSectionLevel(LogSection.Cross, loggingLevel);
		// The section level is set first, so getLogLevel reflects the new level even though it
		// reads only the section.
		s_loggerFactory.setLoggingLevel(loggingLevel);
	}

	public static int getLogLevel() {
		return Logger.getSectionLevel(LogSection.Cross);
	}

}
