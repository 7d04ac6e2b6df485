/*
 * Forwards each cross cursor call to the Android Cursor given through setCursor, with zero-based
 * column numbers as Android uses them.
 */
package com.bratenor.cross.factories.sqllite;

import android.database.Cursor;

import com.bratenor.sqlite.WfSqliteCursorItf;

/**
 * WfSqliteCursorItf over an android.database.Cursor.
 */
public class WeFiSqlliteCursor implements WfSqliteCursorItf
{
	private Cursor m_cursor;

	/**
	 * Must be called before any other method; until then each call throws NullPointerException.
	 */
	void setCursor(Cursor cursor)
	{
		m_cursor = cursor;
	}

	@Override
	public boolean MoveToNext() throws Exception
	{
		// Returns false once past the last row; a fresh query cursor sits before its first row, so
		// call this before the first read.
		return m_cursor.moveToNext();
	}

	@Override
	public int GetCount() throws Exception
	{
		return m_cursor.getCount();
	}

	@Override
	public int GetInt32(int column) throws Exception
	{
		return m_cursor.getInt(column);
	}

	@Override
	public long GetInt64(int column) throws Exception
	{
		return m_cursor.getLong(column);
	}

	@Override
	public double GetFloat64(int column) throws Exception
	{
		return m_cursor.getDouble(column);
	}

	@Override
	public String GetString(int column) throws Exception
	{
		return m_cursor.getString(column);
	}

	@Override
	public void Close() throws Exception
	{
		m_cursor.close();
	}
}
