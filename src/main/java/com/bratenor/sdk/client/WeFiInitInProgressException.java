package com.bratenor.sdk.client;

/**
 * Thrown when init was called while an earlier init of the client is still binding or waiting for its reply.
 */
public class WeFiInitInProgressException extends Exception
{
	private static final long serialVersionUID = 1L;

	public WeFiInitInProgressException(String message) {
		super(message);
	}
}
