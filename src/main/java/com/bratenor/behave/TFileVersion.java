/*
 * Lists meta-file version tags that rise by one each and selects the last as current. Storage
 * writes fileVersion as the first int32 of the meta file, and on load it empties the store when
 * the tag it reads differs.
 */
package com.bratenor.behave;

class TFileVersion
{
    public static final int EFileVersion01 = -1412628479;
    public static final int EFileVersion02 = -1412628478;
    public static final int EFileVersion03 = -1412628477;
    public static final int EFileVersion04 = -1412628476;
    public static final int EFileVersion05 = -1412628475;
    public static final int EFileVersion06 = -1412628474;
    public static final int EFileVersion07 = -1412628473;
    public static final int EFileVersion08 = -1412628472;
    public static final int EFileVersion09 = -1412628471;
    public static final int EFileVersion0A = -1412628470;
    public static final int EFileVersion0B = -1412628469;
    public static final int EFileVersion0C = -1412628468;
    public static final int EFileVersion0D = -1412628467;
    public static final int EFileVersion0E = -1412628466;
    public static final int EFileVersion0F = -1412628465;
    public static final int EFileVersion10 = -1412628464;
    public static final int EFileVersion11 = -1412628463;
    public static final int EFileVersion12 = -1412628462;
    public static final int EFileVersion13 = -1412628461;
    public static final int EFileVersion14 = -1412628460;
    public static final int EFileVersion15 = -1412628459;
    public static final int EFileVersion16 = -1412628458;

    /**
     * Pointing this at another constant makes every existing meta file mismatch, so the stored
     * records are discarded on the next load.
     */
    public static final int fileVersion = EFileVersion16;
}
