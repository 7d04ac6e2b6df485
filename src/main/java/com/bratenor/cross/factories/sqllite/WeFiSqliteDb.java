/*
 * Wraps an Android SQLiteDatabase behind the WfSqliteDbItf interface, passing each call straight
 * to the one m_Database handle. OpenReadOnly or OpenOrCreateWriteable must run first, since every
 * other method dereferences that handle. Insert and Update turn the adapter-keyed value maps into
 * ContentValues via convertToContentValues, and Query turns the adapter column names into a String
 * array and hands the resulting Cursor to a WeFiSqlliteCursor. Transactions follow the platform
 * order of BeginTransaction, then SetTransactionSuccessful once the work succeeds, then
 * EndTransaction, which commits only when the transaction was marked successful.
 */
package com.bratenor.cross.factories.sqllite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.sqlite.TSqliteType;
import com.bratenor.sqlite.WfSqliteCursorItf;
import com.bratenor.sqlite.WfSqliteDbItf;
import com.bratenor.sqlite.WfSqliteValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WeFiSqliteDb implements WfSqliteDbItf
{
	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.INFRA);

	/**
	 * Stays null until one of the Open methods assigns it.
	 */
	private SQLiteDatabase            m_Database;

	/*********************************
	 * WeFiSqliteDb Implementation
	 * 
	 */
	public void OpenReadOnly(String fullSpec) throws Exception 
	{
		LOG.d("WeFiSqliteDb: OpenReadOnly: ", fullSpec, "|");

		// NO_LOCALIZED_COLLATORS skips setting up the locale collator, so LOCALIZED collation is
		// not available on this connection.
		m_Database = SQLiteDatabase.openDatabase(fullSpec, null, SQLiteDatabase.OPEN_READONLY 
				| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	public void OpenOrCreateWriteable(String fullSpec) throws Exception 
	{
		LOG.d("WeFiSqliteDb: OpenOrCreateWriteable: ", fullSpec, "|");

		// CREATE_IF_NECESSARY creates the file when it is missing; openDatabase throws if the path
		// cannot be opened or created.
		m_Database = SQLiteDatabase.openDatabase(fullSpec, null, SQLiteDatabase.OPEN_READWRITE 
				| SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	@Override
	public void BeginTransaction() throws Exception 
	{
		// Platform transactions nest, so each BeginTransaction needs its own EndTransaction.
		LOG.d("WeFiSqliteDb: BeginTransaction: ", m_Database.getPath(), "|");

		m_Database.beginTransaction();
	}

	@Override
	public void Close() throws Exception 
	{
		LOG.d("WeFiSqliteDb: Close: ", m_Database.getPath(), "|");

		m_Database.close();
	}

	@Override
	public int Delete(String table, String where) throws Exception 
	{
		String whereClause = where;
		int numDeleted = 0;

		LOG.d("WeFiSqliteDb: Delete(", m_Database.getPath(), "|", table, ",", whereClause, ")");
		// The where string goes in as raw SQL with no bind arguments; a null where deletes every
		// row, and the result is the count of rows removed.
		numDeleted = m_Database.delete(table, whereClause, null);
		return numDeleted;
	}

	@Override
	public void EndTransaction() throws Exception 
	{
		LOG.d("WeFiSqliteDb: EndTransaction: ", m_Database.getPath(), "|");

		m_Database.endTransaction();
	}

	@Override
	public String GetPath() 
	{
		return m_Database.getPath();
	}

	@Override
	public long Insert(String table, HashMap <WfStringAdapter, WfSqliteValue> values) throws Exception 
	{
		ContentValues toInsert = convertToContentValues(values);
		// Returns the new row's rowid, or -1 when the platform insert fails, because insert
		// reports the SQL error that way rather than throwing.
		long id = m_Database.insert(table, null, toInsert);
		return id;
	}

	@Override
	public boolean IsOpen() throws Exception 
	{
		boolean open;
		
		open = m_Database.isOpen();
		return open;
	}

	@Override
	public boolean IsReadOnly() throws Exception 
	{
		boolean open;
		
		open = m_Database.isReadOnly();
		return open;
	}

	@Override
	public WfSqliteCursorItf Query(String tableName, 
			ArrayList <WfStringAdapter> adapterColumns, 
			String where, 
			String orderBy, 
			String limit) throws Exception 
	{
		Cursor cur;
		String[] columns;
		String selection = where;
		WfStringAdapter adp;
		WeFiSqlliteCursor retVal = new WeFiSqlliteCursor();

		// A null column list passes null to query, which selects all columns.
		if (null != adapterColumns)
		{
			// Marshal to Java
			int size = adapterColumns.size();
			columns = new String[size];
			int i = 0;
			for (WfStringAdapter entry : adapterColumns) 
			{
				adp = entry;
				columns[i] = adp.GetValue();
				i++;
			}
			LOG.d("WeFiSqliteDb: Query(", m_Database.getPath(), "|", tableName, ",colsSrc=", adapterColumns, ",colsDst=", columns, ",order=", orderBy, ",limit=", limit, ")");
			// The three nulls are the selection arguments, GROUP BY and HAVING; orderBy and limit
			// go through as SQL text.
			cur = m_Database.query(tableName, columns, selection,
					null, null, null, orderBy, limit);
		}
		else
			cur = m_Database.query(tableName, null, selection,
					null, null, null, orderBy, limit);

		// Callers read rows through this wrapper rather than through the raw Cursor.
		retVal.setCursor(cur);
		return retVal;
	}

	@Override
	public void SetTransactionSuccessful() throws Exception 
	{
		LOG.d("WeFiSqliteDb: SetTransactionSuccessful: ", m_Database.getPath(), "|");

		m_Database.setTransactionSuccessful();
	}

	@Override
	public int Update(String table, 
			HashMap <WfStringAdapter, WfSqliteValue> values, 
			String where) throws Exception 
	{
		ContentValues toUpdate = convertToContentValues(values);
		// Uses the same conversion as Insert; the where string is raw SQL without bind arguments,
		// a null where updates every row, and the result is the count of rows changed.
		int numUpdated = m_Database.update(table, toUpdate, where, null);
		return numUpdated;
	}

	/*********************************
	 * WeFi Specific Helpers
	 * 
	 */
	private ContentValues convertToContentValues(HashMap <WfStringAdapter, WfSqliteValue> values)
	{	
		WfSqliteValue value;
		WfStringAdapter adapter;
		TSqliteType type;
		String key;
		ContentValues retVal = new ContentValues();

		// Each map entry becomes one column keyed by the adapter's string, so two adapters that
		// yield the same string collapse into whichever one is visited last, and a HashMap defines
		// no visiting order.
		for (Map.Entry<WfStringAdapter, WfSqliteValue> tableEntry : values.entrySet()) 
		{
			adapter = tableEntry.getKey();
			key = adapter.GetValue();
			value = tableEntry.getValue();
			type = value.GetType();
			// The declared type picks the put overload; for example, SQT_INTEGER stores
			// GetInteger() and SQT_TEXT stores GetText().
			switch (type)
			{
			// The column is set to NULL, on insert and on update alike.
			case SQT_NULL:
				retVal.putNull(key);
				break;
			case SQT_INTEGER:
				retVal.put(key, value.GetInteger());
				break;
			case SQT_REAL:
				retVal.put(key, value.GetReal());
				break;	
			case SQT_TEXT:
				retVal.put(key, value.GetText());
				break;
			// An unrecognised type is only logged; it adds nothing for that column.
			default:
				LOG.e("WeFiSqliteDb: Got bad value type: ", type, ". Will try to insert null");
			}// end of switch
		}// end of table for
		return retVal;
	}
	@Override
	public void ExecSql(String sql) throws Exception 
	{
		LOG.d("WeFiSqliteDb: ExecSql: ", m_Database.getPath(), "|", sql, ", ");
		// execSQL runs one statement that returns no rows and throws on an SQL error.
		m_Database.execSQL(sql);
	}
}// end of class
