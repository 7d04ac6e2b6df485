/*
 * Outcome of a Hessian request: answered, timed out, or corrupted answer.
 */
package com.bratenor.hessian;

public enum THesResult
{
	WF_HES_OK,
	WF_HES_TIMEOUT,
	WF_HES_CORRUPTED
}
