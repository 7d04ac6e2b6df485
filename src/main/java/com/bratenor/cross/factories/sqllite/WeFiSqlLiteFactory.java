/*
 * Each open call makes a new WeFiSqliteDb and opens it at the path. If the open throws, the
 * exception reaches the caller and the new object is dropped.
 */
package com.bratenor.cross.factories.sqllite;

import com.bratenor.sqlite.WfSqliteDbItf;
import com.bratenor.sqlite.WfSqliteFactoryItf;

/**
 * Opens databases through android.database.sqlite.
 */
public class WeFiSqlLiteFactory implements WfSqliteFactoryItf
{
	@Override
	public WfSqliteDbItf OpenReadOnly(String fullPath) throws Exception
	{
		WeFiSqliteDb db = new WeFiSqliteDb();
		db.OpenReadOnly(fullPath);
		return db;
	}

	@Override
	public WfSqliteDbItf OpenOrCreateWriteable(String fullPath) throws Exception
	{
		WeFiSqliteDb db = new WeFiSqliteDb();
		db.OpenOrCreateWriteable(fullPath);
		return db;
	}
}
