/*
 * Holds the Find Wi-Fi database's schema version and its table and column names. It also offers
 * two helpers: one builds a table's primary-key column name, the other tells whether a country
 * code needs a state.
 */
package com.bratenor.cache.findwifi;

public class WfFindWifiCommon {
    public static final int DB_VERSION = 1;

    public static final String TBL_PLACE = "place";
    public static final String TBL_GLOBALS = "globals";

    public static final String COL_SSID = "ssid";
    public static final String COL_NAME = "name";
    public static final String COL_ENC = "enc";
    public static final String COL_CATEGORY = "category";
    public static final String COL_CAPTIVE = "captive";
    public static final String COL_LAT = "lat";
    public static final String COL_LON = "lon";
    public static final String COL_LOCTYPE = "loctype";
    public static final String COL_DISTSQAURE = "distance_square";
    public static final String COL_COUNTRY = "country";
    public static final String COL_STATE = "state";
    public static final String COL_CITY = "city";
    public static final String COL_STREET = "street";
    public static final String COL_ZIPCODE = "zipcode";
    public static final String COL_PID = "pid";
    public static final String COL_TIMESTAMP = "timestamp";

    public static final String COL_DB_VER = "db_ver";


    // Name of the primary key column of the given table
    public static String IdColumn(String tblName) {
        // For TBL_PLACE this yields place_id, the INTEGER PRIMARY KEY column created by
        // WfFindWifiDb.
        return new StringBuilder(tblName).append("_id").toString();
    }

    // Only US addresses require a state
    public static boolean CountryRequiresState(String countryCode) {
        // The comparison ignores case, so "us" also matches; a null code returns false instead of
        // throwing.
        return countryCode != null && countryCode.equalsIgnoreCase("US");
    }
}
