/*
 * Pairs a value's name with its value, in the form that GetValues of the file-backed key returns
 * them in; it keeps the given objects as they are.
 */
package com.bratenor.conf;

/**
 * A name and value pair held in memory.
 */
class WfMemoryNameValue implements WfConfigNameValueItf
{
	public static WfMemoryNameValue Create(String name, WfConfigValueItf value)
	{
		WfMemoryNameValue self = new WfMemoryNameValue(name, value);
		return self;
	}

	@Override
	public String GetName()
	{
		return mName;
	}

	@Override
	public WfConfigValueItf GetValue()
	{
		return mValue;
	}

	private WfMemoryNameValue(String name, WfConfigValueItf value)
	{
		mName = name;
		mValue = value;
	}

	private String mName;
	private WfConfigValueItf mValue;
}
