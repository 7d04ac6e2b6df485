/*
 * Tells active bandwidth from passive bandwidth with two constants.
 */
package com.bratenor.behave.notif;

public enum TBandwidthType
{
	BTP_ACTIVE,
	BTP_PASSIVE
}
