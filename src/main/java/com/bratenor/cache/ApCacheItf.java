package com.bratenor.cache;

import com.bratenor.types.core.AccessPointItf;
import com.bratenor.xcpt.WfException;

/**
 * The local AP cache, kept in a file across restarts.
 */
public interface ApCacheItf extends ApReadCacheItf
{
	void UpdateAp(AccessPointItf ap, int changeFlags);

	boolean Remove(AccessPointItf ap);

	void Sync(boolean force) throws WfException;
}
