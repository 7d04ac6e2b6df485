package com.bratenor.types.loc;

/**
 * Postal address of a spot.
 */
public interface WfAddressItf
{
	String GetCountry();

	String GetState();

	String GetCity();

	String GetStreet();
}
