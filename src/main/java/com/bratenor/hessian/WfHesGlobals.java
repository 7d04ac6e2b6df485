/*
 * Holds one process-wide Hessian factory; GetFactory throws NullPointerException until SetFactory
 * has stored one.
 */
package com.bratenor.hessian;

public class WfHesGlobals 
{
	public static void SetFactory(WfHesFactoryItf aFactory)
	{
		mFactory = aFactory;
	}
	public static WfHesFactoryItf GetFactory()
	{
		if (mFactory == null)
			throw new NullPointerException("Hessian factory is null");
		return mFactory;
	}
	
	protected static WfHesFactoryItf mFactory = null;
}
