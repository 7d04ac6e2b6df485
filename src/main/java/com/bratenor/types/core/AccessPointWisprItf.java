package com.bratenor.types.core;

/**
 * The WISPr details of a captive access point, as AccessPointItf hands them out.
 */
public interface AccessPointWisprItf
{
}
