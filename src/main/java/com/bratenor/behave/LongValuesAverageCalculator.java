package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;

import java.io.IOException;

/**
 * Running average of long values. Sum and count are saved to file, so the average survives a
 * restart.
 */
public class LongValuesAverageCalculator
{
	private long mSum;
	private long mCount;

	public static LongValuesAverageCalculator Create()
	{
		return new LongValuesAverageCalculator();
	}

	public void AddValue(long value)
	{
		mSum += value;
		mCount++;
	}

	/**
	 * 0 when no value was added.
	 */
	public long GetAverage()
	{
		return (mCount == 0) ? 0 : mSum / mCount;
	}

	public void Clear()
	{
		mSum = 0;
		mCount = 0;
	}

	public void ToFile(WfBinFileWriter file) throws IOException
	{
		file.WriteInt64(mSum);
		file.WriteInt64(mCount);
	}

	public void FromFile(WfBinFileReader file) throws IOException
	{
		mSum = file.ReadInt64();
		mCount = file.ReadInt64();
	}
}
