package com.bratenor.engine.sdk;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * An SDK request or notice run against one registered client.
 */
public interface SdkAction
{
	/**
	 * Runs for the client; clnt is null when the identity is not registered and the action allows
	 * that.
	 */
	void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException;

	/**
	 * Whether the action may run for an identity that is not registered.
	 */
	boolean nullCallbackAllowed();
}
