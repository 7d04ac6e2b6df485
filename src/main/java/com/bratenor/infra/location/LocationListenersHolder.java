package com.bratenor.infra.location;

import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiLocationProvider;

interface LocationListenersHolder {

	/**
	 * Unregisters that location listener, so no further updates will be called.
	 * 
	 * @param caller
	 */
	void unregisterLocationListener(WeFiLocationListener caller);

	/**
	 * Should be called by a {@link WeFiLocationListener} when a location has been detected.
	 * 
	 * @param loc
	 * @param provider
	 */
	void onLocationDetected(WeFiLocation loc, WeFiLocationProvider provider);
}
