/*
 * Notification with code EUxtMeasurementDeleted that carries the local time, the reason
 * measurements were deleted and how many files went; the file count getter is spelled
 * GetdeletedFileCount.
 */
package com.bratenor.behave.notif;

public class UxtMeasurementsDeleted extends BaseNotif
{
	private TUxtDeleteReason mDeleteReason;
	private int mDeletedFileCount;

	public UxtMeasurementsDeleted( long localTimeMsSince1970, TUxtDeleteReason deleteReason, int deletedFileCount )
	{
		super( TCode.EUxtMeasurementDeleted );
		DoSet( localTimeMsSince1970 );
		mDeleteReason = deleteReason;
		mDeletedFileCount = deletedFileCount;
	}

	public TUxtDeleteReason GetDeleteReason()
	{
		return mDeleteReason;
	}

	public int GetdeletedFileCount()
	{
		return mDeletedFileCount;
	}
}
