package com.bratenor.weandsf.spotslistui;

import com.bratenor.sdk.common.WeANDSFSearchFilter;

public class SearchFilterFactory {

	/**
	 * Returns default search filter.
	 * Request specs:
	 * radius- 5000 meters
	 * include captive and secure
	 * @return default search filter
	 */
	public static WeANDSFSearchFilter createDefaultSearch(){

		// Each call builds a new filter, so callers may change it without affecting other callers.
		WeANDSFSearchFilter defaultFilter =  new WeANDSFSearchFilter();
		defaultFilter.setSearchRadius(5000.0);
		defaultFilter.setIncludeCaptive(true);
		defaultFilter.setIncludeSecure(true);
		return defaultFilter;
		
	}
}
