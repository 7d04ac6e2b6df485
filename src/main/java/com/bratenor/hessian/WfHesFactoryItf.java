/*
 * Supplies Hessian clients that send requests and report answers to handlers.
 */
package com.bratenor.hessian;

public interface WfHesFactoryItf
{
	WfHesClientItf AllocateHessianClient();
}
