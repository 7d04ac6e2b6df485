package com.bratenor.cache;

import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.lang.WfUnknownItf;

/**
 * A cache that can fill in what it knows about an access point.
 */
public interface ApReadCacheItf extends WfUnknownItf
{
	/**
	 * Returns whether anything was found for the access point.
	 */
	boolean RestoreDetails(MutableAccessPointItf ap);
}
