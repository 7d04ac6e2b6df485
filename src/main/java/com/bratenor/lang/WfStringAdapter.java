package com.bratenor.lang;

/**
 * Holds a string so that it can key a map or sit in a list; equal when the strings are equal.
 */
public class WfStringAdapter {

	public static WfStringAdapter Create(String value)
	{
		return new WfStringAdapter(value);
	}

	private WfStringAdapter(String value)
	{
		mValue = value;
	}

	public String GetValue()
	{
		return mValue;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof WfStringAdapter))
			return false;
		String other = ((WfStringAdapter) o).mValue;
		return mValue == null ? other == null : mValue.equals(other);
	}

	@Override
	public int hashCode()
	{
		return mValue == null ? 0 : mValue.hashCode();
	}

	@Override
	public String toString()
	{
		return mValue;
	}

	private final String mValue;
}
