/*
 * Reports the core's version as a fixed string returned by GetVersion.
 */
package com.bratenor.core.impl;

/*------------------------------------------------------------------------------
 WfCore meta data
------------------------------------------------------------------------------*/
public class WfCoreMetaData
{
    public static String GetVersion ()
    {
        String version = "4.4.2.15";
        return version;
    }
}
