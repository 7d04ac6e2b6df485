package com.bratenor.dtct;

/**
 * State of one internet test run, kept in its environment.
 */
public enum InternetTesterStatus
{
	IT_STATUS_OK,
	IT_STATUS_HTTP_ERROR,
	IT_STATUS_MESSAGE_BODY_OVERFLOW,
	IT_STATUS_MESSAGE_BODY_ENCODING_UNSUPPORTED,
}
