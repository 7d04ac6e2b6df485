package com.bratenor.infra.event;

/**
 * Reason passed to WeFiEventsLstnr.initFailed together with a message.
 */
public enum WeFiEventsInitFailedReason
{
	/**
	 * reason is not set
	 */
	NO_FAIL_REASON,
	
	/**
	 * user didn't accept end user agreement
	 */
	NOT_ACCEPTED_EULA,
	
	NOT_ALLOWED_BY_CARRIER,
	
	WEFI_ALREADY_INSTALLED,
	
	INVALID_KEY,
	
	KEY_EXPIRED,
	
	KEY_LEVEL_TOO_LOW,

	NOT_MASTER_WEFI_APP
}
