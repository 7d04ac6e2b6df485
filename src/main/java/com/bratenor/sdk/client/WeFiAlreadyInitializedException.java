package com.bratenor.sdk.client;

/**
 * Thrown when init was called on a client that is already initialized.
 */
public class WeFiAlreadyInitializedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public WeFiAlreadyInitializedException(String message) {
		super(message);
	}
}
