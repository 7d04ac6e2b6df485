/*
 * The operation a counter notification applies: set, increase or decrease.
 */
package com.bratenor.behave.notif;

public enum TCounterOperation
{
	CCO_SET,
	CCO_INCREASE,
	CCO_DECREASE
}
