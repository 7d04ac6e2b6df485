/*
 * The two outcomes returned by ServerTalkerItf.ForceTalking; the enum carries no numeric code.
 */
package com.bratenor.srvr;

public enum TForceTalkResult
{
	FTR_OK,
	FTR_ALREADY_IN_PROGRESS,
}
