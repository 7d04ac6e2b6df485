package com.bratenor.types.qual;

/**
 * The network technologies that the quality cache file gives a default historical score for, one
 * header byte each by ordinal. TNT_NUMBER_OF_ITEMS stays last: its ordinal is the count.
 */
public enum TNetTech
{
	TNT_WiFi,
	TNT_UnknownCell,
	TNT_NUMBER_OF_ITEMS,
}
