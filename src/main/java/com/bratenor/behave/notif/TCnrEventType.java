/*
 * Has a single constant, for an internet verification result.
 */
package com.bratenor.behave.notif;

public enum TCnrEventType
{
	CET_INTERNET_VERIFICATION_RESULT
}
