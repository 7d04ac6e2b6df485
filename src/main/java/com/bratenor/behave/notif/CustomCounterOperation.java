/*
 * Notification with code ECustomCounterOperation that names a counter by organization key and
 * name, with an operation and a value fixed at construction. The updated value is the only part
 * that can change, and it stays 0 until SetUpdatedValue is called.
 */
package com.bratenor.behave.notif;

public class CustomCounterOperation extends BaseNotif
{
	private String mOrganizationKey;
	private String mCounterName;
	private TCounterOperation mOperation;
	private long mValue;

	public CustomCounterOperation( long localTimeMsSince1970, String organizationKey, String counterName, TCounterOperation operation, long value )
	{
		super( TCode.ECustomCounterOperation );
		DoSet( localTimeMsSince1970 );
		mOrganizationKey = organizationKey;
		mCounterName = counterName;
		mOperation = operation;
		mValue = value;
	}

	public String GetOrganizationKey()
	{
		return mOrganizationKey;
	}

	public String GetCounterName()
	{
		return mCounterName;
	}

	public TCounterOperation GetOperation()
	{
		return mOperation;
	}

	/**
	 * The value passed to the constructor, not the counter's value after the operation; that one
	 * is read with GetUpdatedValue.
	 */
	public long GetValue()
	{
		return mValue;
	}

	/**
	 * Counter value after the operation, filled in by the behavior manager while it handles the
	 * notification.
	 */
	private long mUpdatedValue;

	public void SetUpdatedValue( long updatedValue )
	{
		mUpdatedValue = updatedValue;
	}

	public long GetUpdatedValue()
	{
		return mUpdatedValue;
	}
}
