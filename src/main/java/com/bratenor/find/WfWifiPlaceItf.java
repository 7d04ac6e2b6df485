package com.bratenor.find;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.opn.WfOpnWifiItf;

/**
 * Read-only view of a found Wi-Fi place. Changes go through WfMutableWifiPlaceItf.
 */
public interface WfWifiPlaceItf extends WfUnknownItf
{
    // ------------------------------------------------------------------------
    /**
     * Return associated ssid
	 * @return the ssid
	 */
	public String GetSsid();
    // ------------------------------------------------------------------------
    /**
     * Retrieve encryption mode
	 * @return the encryption mode
	 */
	public TEncMode GetEncMode();
    // ------------------------------------------------------------------------
    /**
     * Return the place category.
	 * @return place category
	 */
	public TCategory GetCategory();
    // ------------------------------------------------------------------------
    /**
     * Indicate if wifi is a captive network or not.
	 * @return captive indication
	 */
	public boolean GetIsCaptive();
    // ------------------------------------------------------------------------
    /**
     * Return associated OPN details.
	 * @return OPN details
	 */
	public WfOpnWifiItf GetOpnDetails();
    // ------------------------------------------------------------------------
    /**
     * Return the vanue of the {@link WfWifiPlace}.
	 * @return	the venue
	 */
	public WfVenueItf GetVenue();
	// ------------------------------------------------------------------------
}
