package com.bratenor.sqlite;

public enum TSqliteType
{
	SQT_NULL,
	SQT_INTEGER,
	SQT_REAL,
	SQT_TEXT
}
