/*
 * Type tags that Storage writes before each record and switches on when reading. Changing a value
 * makes existing files unreadable.
 */
package com.bratenor.behave;

public class TStorageItemType
{
    public static final int SIT_WIFI_MEASUREMENT =   1;
    public static final int SIT_EVENT =              2;
    public static final int SIT_CELL_MEASUREMENT =   3;
    public static final int SIT_WIMAX_MEASUREMENT =  4;
    public static final int SIT_NO_CONN_MEASUREMENT =  5;
}
