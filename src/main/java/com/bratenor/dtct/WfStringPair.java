package com.bratenor.dtct;

/**
 * Two strings that belong together, such as an XML escape and the character it stands for.
 */
public class WfStringPair
{
	public static WfStringPair Create(String string1, String string2)
	{
		WfStringPair self = new WfStringPair();
		self.mString1 = string1;
		self.mString2 = string2;
		return self;
	}

	public String String1()
	{
		return mString1;
	}

	/** The second string of the pair. */
	public String String12()
	{
		return mString2;
	}

	private String mString1;
	private String mString2;
}
