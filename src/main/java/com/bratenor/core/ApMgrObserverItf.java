package com.bratenor.core;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;

/**
 * Access point manager's observer
 */
public interface ApMgrObserverItf extends WfUnknownItf
{
	/**
	 * Called when a BSSID-specific opaque is to be created for an AP.
	 * 
	 * @param bssid
	 *            - identifies the AP
	 * @param opaqueProvided
	 *            - an opaque the observer may use for creating
	 *            the BSSID-specific opaque.
	 * @return The BSSID-specific opaque it had just created.
	 */
	public WfUnknownItf ApMgr_CreateBssidSpecificOpaque
	                                ( Bssid      bssid
	                                , WfUnknownItf opaqueProvided
	                                );

	/**
	 * Called when a shared opaque is to be created for a profile.
	 * 
	 * @param beaconType
	 *            - beacon type of that AP
	 * @param ssid
	 *            - SSID of that AP
	 * @param encMode
	 *            - encryption mode of that AP
	 * @param prevoiusPublicOpaque
	 *            - the opaque previously used, if any
	 * @return The shared-opaque it had just created.
	 */
	public WfUnknownItf ApMgr_CreateSharedOpaque
	                                ( TBeaconType beaconType
									,Ssid         ssid
									,
					                  TEncMode      encMode
	                                , WfUnknownItf  prevoiusPublicOpaque
	                                );

	/**
	 * Inform UI of a change in the picker's item.
	 */
	public void  ApMgr_OnChange(ConnPickerItemItf connPickerItemItf);

	/** AP Mgr asks UI to consider switching to a different wifi spot */
	public void ApMgr_ShouldDisconnectFromSpot();
}
