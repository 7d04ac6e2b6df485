/*
 * Holds one Gson instance, built on first use and registered with the CdmaCellLocation adapter,
 * behind three static helpers: serialize any object, parse into a given Type, or parse into an
 * existing object.
 */
package com.bratenor.sdk.common;

import android.telephony.cdma.CdmaCellLocation;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;
import com.bratenor.base.ReflctDataUtil;

import java.lang.reflect.Type;
import java.util.HashSet;

public class GsonConvert
{
    protected static final LogChannel LOG = BaseLogger.getLogger();
	private static Gson gson = null;
	private static Gson getInterface()
	{
		try
		{
			if (gson==null)
			{
				GsonBuilder g = new GsonBuilder();
				g.registerTypeAdapter(CdmaCellLocation.class, 
						new GsonCdmaCellLocationAdapter()); 
				gson = g.create();
			}		
		} catch (Exception e)
		{
	        LOG.e(Log.getStackTraceString(e));		
		}
		return gson;
	}
	
	public static void readFromJson(String fromJson, Object to)
	{
		// A HashSet target is refused with only a log entry and is left untouched; a generic set
		// needs the Type that readTypeFromJson takes.
		if (to instanceof HashSet)
		{
	        LOG.e("You can't use this method for HashSet, use readTypeFromJson method!!!!");
		} else
		{
			// Parses into a new instance of to's runtime class, then shallowCopy moves its fields
			// onto to, so to must not be null.
			Object fromJason = getInterface().fromJson(fromJson, to.getClass());
			ReflctDataUtil.shallowCopy(fromJason, to);
		}
	}
	
	public static String writeToJson(Object from)
	{
		return getInterface().toJson(from);
	}
	
	public static Object readTypeFromJson(String fromJson, Type type)
	{
		 return getInterface().fromJson(fromJson, type);
	}

}
