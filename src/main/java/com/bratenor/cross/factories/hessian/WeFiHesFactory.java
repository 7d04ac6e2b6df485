package com.bratenor.cross.factories.hessian;

import com.bratenor.hessian.WfHesClientItf;
import com.bratenor.hessian.WfHesFactoryItf;

/**
 * Creates Hessian clients; each sends one request at a time.
 */
public class WeFiHesFactory implements WfHesFactoryItf
{
	@Override
	public WfHesClientItf AllocateHessianClient()
	{
		return new WeFiHesClient();
	}
}
