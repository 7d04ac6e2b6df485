package com.bratenor.sdk.client;

/**
 * Thrown when a request was made before the client's init succeeded.
 */
public class WeFiNotInitializedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public WeFiNotInitializedException(String message) {
		super(message);
	}
}
