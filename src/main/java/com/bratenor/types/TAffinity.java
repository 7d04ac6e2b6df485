/*
 * Maps three affinity kinds to fixed integer ids; FromIntToEnum searches them linearly and throws
 * WfException for any other id.
 */
package com.bratenor.types;

import com.bratenor.xcpt.WfException;

public enum TAffinity
{
	APA_NONE (0),
	APA_HOME_OR_FRIEND (1),
	APA_WORKPLACE (2);

	public static TAffinity FromIntToEnum (int value) throws WfException
	{
		for (TAffinity c : TAffinity.values ())
			if (c.mId == value)
				return c;
		throw new WfException ("Illegal TAffinity: " + value);
	}

	public int FromEnumToInt ()
	{
		return mId;
	}

	private int mId;
	TAffinity (int id)
	{
		mId = id;
	}
}
