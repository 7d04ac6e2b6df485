package com.bratenor.sqlite;

import com.bratenor.lang.WfUnknownItf;

/**
 * Opens SQLite database files; WfSqliteGlobals holds the one in use.
 */
public interface WfSqliteFactoryItf extends WfUnknownItf
{
	WfSqliteDbItf OpenReadOnly(String fullPath) throws Exception;

	WfSqliteDbItf OpenOrCreateWriteable(String fullPath) throws Exception;
}
