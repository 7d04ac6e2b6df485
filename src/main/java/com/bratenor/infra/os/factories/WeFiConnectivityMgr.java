/*
 * Wraps the platform ConnectivityManager and adds a mobile-data switch query through reflection.
 * The constructor looks up getMobileDataEnabled once and caches it; getMobileDataEnabled then
 * invokes the cached method or falls back to true.
 */
package com.bratenor.infra.os.factories;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiDataConnectionType;

import java.lang.reflect.Method;

/**
 * implementation of connectivity manager interface enhanced by internal API
 *
 */
public class WeFiConnectivityMgr implements ConnectivityMngrItf {

	private static final LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.CONNECTIVITY_MGR);
	
	
    ConnectivityManager m_conMn;
    private Method mGetMobileDataEnabledMethod = null;
	
	public WeFiConnectivityMgr(Context context) {
		m_conMn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		try {
			// Reloads the runtime class of the service object so getDeclaredMethod searches that
			// concrete class; a method only inherited from a superclass is not found.
			Class<?> conMngrClass = Class.forName(m_conMn.getClass().getName());

			mGetMobileDataEnabledMethod = conMngrClass
					.getDeclaredMethod("getMobileDataEnabled");
			// Allows the call even when the method is not public.
			mGetMobileDataEnabledMethod.setAccessible(true);

		} catch (Exception e) {
			LOG.w("getMobileDataEnabled not found. ", e.getMessage());
		}
	}
	
	public NetworkInfo[] getAllNetworkInfo(){
		return m_conMn.getAllNetworkInfo();
	}
	
	public NetworkInfo getNetworkInfo(WeFiDataConnectionType conType){
		return m_conMn.getNetworkInfo(conType.getValue());
	}
	
	public NetworkInfo getActiveNetworkInfo(){
		return m_conMn.getActiveNetworkInfo();
	}
	
	public boolean  getMobileDataEnabled(){
		// True is the answer whenever the method was not found, the call throws, or it returns
		// null, since unboxing null throws inside the try.
		boolean ret = true;
		
		if (mGetMobileDataEnabledMethod == null)
		{
			return ret;
		}

		try {
			Object retobj;
			retobj = mGetMobileDataEnabledMethod.invoke(m_conMn);

			ret = (Boolean) retobj;

		} catch (Exception e) {
			LOG.e("could not execute getMobileDataEnabled. ", e.getMessage());

		}

        return ret;
	}
	
	public NetworkInfo getWimaxNetworkInfo(){
		  // Fills a table indexed by network type from probes of types 0 to 24 and returns the
		  // WIMAX slot, which is null when no probe reported that type; a WIMAX value of 25 or
		  // more would overflow the table.
		  NetworkInfo[] nets = new NetworkInfo[25];
	        for (int type = 0; type < nets.length; type++) 
	        {
	            NetworkInfo info = m_conMn.getNetworkInfo(type);
	            if (info != null && info.getType() < nets.length) {
	                nets[info.getType()] = info;
	            }
	        }

	        return nets[WeFiDataConnectionType.WIMAX.getValue()];
	}

}
