/*
 * Hands out the networking objects behind WfNetFactoryItf: each call builds a fresh WfHttpClient,
 * or a fresh WfSocket tied to the observer it is given, so the objects it returns share no state
 * with one another.
 */
package com.bratenor.cross.factories.net;

import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfNameResolverItf;
import com.bratenor.net.WfNetFactoryItf;
import com.bratenor.net.WfSocketItf;
import com.bratenor.net.WfSocketObserverItf;

/**
 * this is a factory for HTTP related services and abilities
 */
public class NetFactory implements WfNetFactoryItf
{
	@Override
	public WfHttpClientItf AllocateHttpClient() 
	{
		return new WfHttpClient();
	}

	@Override
	public WfNameResolverItf AllocateNameResolver() 
	{
		throw new UnsupportedOperationException("AllocateNameResolver not yet implemented in WeFi for Android");
	}

	@Override
	public WfSocketItf AllocateSocket(WfSocketObserverItf observer)
	{
		return new WfSocket(observer);
	}

}
