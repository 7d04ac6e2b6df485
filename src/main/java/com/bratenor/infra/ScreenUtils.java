/*
 * Reports whether the screen is on and whether the keyguard restricts input. Each returns false
 * when the service lookup or call throws, and reports that exception.
 */
package com.bratenor.infra;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.bratenor.infra.ers.ErrorReportsMngr;

/**
 * Class wrapping calls to PowerManager/KeyguardManager
 */
public class ScreenUtils {
	
	public static boolean isScreenOn(Context ctx)
	{
		boolean isScreenOn = false;
		try
		{
			PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
			
			isScreenOn = powerManager.isScreenOn();
		}
		catch(Exception e){
			ErrorReportsMngr.developerForcedError(e, "PowerManager");
		}
		return isScreenOn;
	}
	
	public static boolean isScreenLock(Context ctx)
	{
		boolean isLock = false;
		try
		{
			final KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);

			// True while the keyguard restricts input, so callers can tell a locked screen apart
			// from one that is merely on.
			isLock = km.inKeyguardRestrictedInputMode();   
		}
		catch(Exception e)
		{
			ErrorReportsMngr.developerForcedError(e, "KeyguardManager");
		}
		return isLock;
	}
}
