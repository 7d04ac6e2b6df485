package com.bratenor.sqlite;

import com.bratenor.lang.WfUnknownItf;

/**
 * Rows of a query, read one at a time: MoveToNext must be called before the first row.
 */
public interface WfSqliteCursorItf extends WfUnknownItf
{
	boolean MoveToNext() throws Exception;

	int GetCount() throws Exception;

	int GetInt32(int column) throws Exception;

	long GetInt64(int column) throws Exception;

	double GetFloat64(int column) throws Exception;

	String GetString(int column) throws Exception;

	void Close() throws Exception;
}
