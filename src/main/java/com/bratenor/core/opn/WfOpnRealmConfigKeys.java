package com.bratenor.core.opn;

import com.bratenor.conf.WfConfigArrayItf;
import com.bratenor.conf.WfConfigKeyItf;

/**
 * The opn root key and its realms array, opened together and closed together.
 */
class WfOpnRealmConfigKeys
{
	public static WfOpnRealmConfigKeys Create(WfConfigKeyItf rootKey, WfConfigArrayItf realmsArray)
	{
		WfOpnRealmConfigKeys self = new WfOpnRealmConfigKeys();
		self.mRootKey = rootKey;
		self.mRealmsArray = realmsArray;
		return self;
	}

	WfConfigKeyItf mRootKey;
	WfConfigArrayItf mRealmsArray;
}
