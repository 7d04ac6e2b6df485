package com.bratenor.xcpt;

/**
 * The checked exception of the engine: a bad value, a failed conversion or an operation that could not be done.
 */
public class WfException extends Exception {

	private static final long serialVersionUID = 1L;

	public WfException(String msg) {
		super(msg);
	}
}
