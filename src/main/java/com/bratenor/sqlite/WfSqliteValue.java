package com.bratenor.sqlite;

/**
 * One column value for Insert and Update.
 */
public class WfSqliteValue
{
	private final TSqliteType mType;
	private final long mInteger;
	private final double mReal;
	private final String mText;

	public static WfSqliteValue CreateInteger(long value)
	{
		return new WfSqliteValue(TSqliteType.SQT_INTEGER, value, 0, null);
	}

	public static WfSqliteValue CreateReal(double value)
	{
		return new WfSqliteValue(TSqliteType.SQT_REAL, 0, value, null);
	}

	public static WfSqliteValue CreateText(String value)
	{
		return new WfSqliteValue(TSqliteType.SQT_TEXT, 0, 0, value);
	}

	private WfSqliteValue(TSqliteType type, long integer, double real, String text)
	{
		mType = type;
		mInteger = integer;
		mReal = real;
		mText = text;
	}

	public TSqliteType GetType()
	{
		return mType;
	}

	public long GetInteger()
	{
		return mInteger;
	}

	public double GetReal()
	{
		return mReal;
	}

	public String GetText()
	{
		return mText;
	}
}
