package com.bratenor.cache.qual;

public class WfQualityUtils {
    // for normalizing the RSSI: must be a useful range

    public static final int MIN_WIFI_RSSI =  -100;
    public static final int MAX_WIFI_RSSI =  -75;
    /**
     * The range is 25 dB. An RSSI of -80 maps to 20 / 25 = 0.8f.
     */
    public static final int RSSI_WIFI_RANGE = (MAX_WIFI_RSSI - MIN_WIFI_RSSI);

    /**
     * The cellular limits are currently the same as the Wi-Fi ones but are kept as separate
     * constants, so each can be changed on its own.
     */
    public static final int MIN_CELL_RSSI =  -100;
    public static final int MAX_CELL_RSSI =  -75;
    public static final int RSSI_CELL_RANGE = (MAX_CELL_RSSI - MIN_CELL_RSSI);
 
    
    //=================================
    // Static Methods
    //=================================
    
    // Normalize the rssi values to float 0 to 1. For example RSSI -95 would be mapped to 1/5 == 0.2f
    public static float WiFiRssiFactor(int rssi)
    {
        // Because of clamping, any RSSI at or below -100 maps to 0 and any at or above -75 maps to
        // 1, so the result is always in the range 0 to 1.
        if (rssi < MIN_WIFI_RSSI)
        {
            rssi = MIN_WIFI_RSSI;
        }
        else
        if (rssi > MAX_WIFI_RSSI)
        {
            rssi = MAX_WIFI_RSSI;
        }

        float rssiFactor = (float)(rssi - MIN_WIFI_RSSI) / (float)(RSSI_WIFI_RANGE);
        
        return rssiFactor;
    }
    
    // Normalize the rssi values to float 0 to 1. For example RSSI -95 would be mapped to 1/5 == 0.2f
    public static float CellRssiFactor(int rssi)
    {
        if (rssi < MIN_CELL_RSSI)
        {
            rssi = MIN_CELL_RSSI;
        }
        else
        if (rssi > MAX_CELL_RSSI)
        {
            rssi = MAX_CELL_RSSI;
        }

        float rssiFactor = (float)(rssi - MIN_CELL_RSSI) / (float)(RSSI_CELL_RANGE);
        
        return rssiFactor;
    }
}
