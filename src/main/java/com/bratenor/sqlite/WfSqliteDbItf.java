package com.bratenor.sqlite;

import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfUnknownItf;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every method except GetPath is declared to throw Exception.
 */
public interface WfSqliteDbItf extends WfUnknownItf
{
	void BeginTransaction() throws Exception;
	void Close() throws Exception;
	int Delete( String tableName, String whereClause ) throws Exception;
	void EndTransaction() throws Exception;

	void ExecSql( String sql ) throws Exception;

	long Insert( String tableName, HashMap<WfStringAdapter,WfSqliteValue> values ) throws Exception;
	boolean IsOpen() throws Exception;
	boolean IsReadOnly() throws Exception;
	/**
	 * Only WHERE, ORDER BY and LIMIT text can be passed; this signature has no slot for bound
	 * arguments.
	 */
	WfSqliteCursorItf Query(
							String tableName,
							ArrayList<WfStringAdapter> columns,
							String whereClause, // Valid SQL WHERE clause
							String orderBy, // Valid SQL ORDER_BY clause
							String limit ) throws Exception; // Valid SQL LIMIT clause

	void SetTransactionSuccessful() throws Exception;

	int Update( String tableName, HashMap<WfStringAdapter,WfSqliteValue> values, String whereClause ) throws Exception;

	String GetPath();
}
