/*
 * Maps the system affinity enum onto the Hessian affinity type: none becomes not-assigned, home or
 * friend becomes residence, and workplace becomes office.
 */
package com.bratenor.hessian;

import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.types.TAffinity;
import com.bratenor.types.hes.TAffinityType;

/**
 * Convertion of WeFi system types to Hessian types.
 *
 */
public class WfHesConvert
{
	public static TAffinityType TAffinity2TAffinityType(TAffinity aAff)
	{
		TAffinityType Res = TAffinityType.AFT_NOT_ASSIGNED;
		
		// A null argument makes this switch throw NullPointerException.
		switch (aAff)
		{
			case APA_NONE:
				Res = TAffinityType.AFT_NOT_ASSIGNED;
				break;
			case APA_HOME_OR_FRIEND:
				Res = TAffinityType.AFT_RESIDENCE;
				break;
			case APA_WORKPLACE:
				Res = TAffinityType.AFT_OFFICE;
				break;
			// Any other affinity files a crash report with a null throwable and still returns the
			// starting not-assigned value.
			default:
				Throwable Crash = null;
		        WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Hessian conversion not available", Crash, "Affinity " + aAff + " cannot be converted to Hessian");		
		        break;
		}
		return Res;
	}
}
