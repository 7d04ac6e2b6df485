package com.bratenor.sdk.client;

/**
 * Thrown when a request was made by a client that has no connection to the service.
 */
public class WeFiInvalidClientException extends Exception
{
	private static final long serialVersionUID = 1L;

	public WeFiInvalidClientException(String message) {
		super(message);
	}
}
