package com.bratenor.sdk.client;

/**
 * Thrown when no installed service answers the SDK.
 */
public class WeFiServiceNotInstalledException extends Exception
{
	private static final long serialVersionUID = 1L;

	public WeFiServiceNotInstalledException(String message) {
		super(message);
	}
}
