/*
 * Wraps one-off device and application events (modem eject or insert, shutdown, crash, airplane
 * mode on or off) as an ESimpleEvent notification. Set maps the caller's TSimpleEventType to the
 * matching TRecType. That record type is all the object stores besides the base timestamp.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TRecType;

public class SimpleEvent extends BaseNotif
{
	private TRecType mRecType = TRecType.RTP_CELL_EJECT;	// .RTP_CELL_EJECT -> Uninitialized

	//------------------------------------------------------
	public SimpleEvent( long localTimeMsSince1970, TSimpleEventType simpleEventType)
	{
		super( TCode.ESimpleEvent );
		this.Set( localTimeMsSince1970, simpleEventType );
	}

	//------------------------------------------------------
	public void Set( long localTimeMsSince1970, TSimpleEventType simpleEventType)
	{
		super.DoSet( localTimeMsSince1970 );
		// The mapping runs before the field is written, so an unsupported type throws and keeps
		// the previous record type, although DoSet has already changed the timestamp.
		mRecType = TSimpleEventType2TRecType(simpleEventType);
	}
	
	//------------------------------------------------------
	public TRecType RecType()
	{
		return mRecType;
	}	
	
	//------------------------------------------------------
	private static TRecType TSimpleEventType2TRecType(TSimpleEventType simpleEventType)
	{
		TRecType res;
		// One-to-one table over six TSimpleEventType constants; for example,
		// SET_EXIT_AIRPLANE_MODE yields RTP_EXIT_AIRPLANE_MODE. Any other value throws
		// IllegalArgumentException, and null makes the switch throw NullPointerException.
		switch (simpleEventType) {
		case SET_CELLULAR_MODEM_EJECT:
			res = TRecType.RTP_CELL_EJECT;
			break;
		case SET_CELLULAR_MODEM_INSERT:
			res = TRecType.RTP_CELL_INSERT;
			break;
		case SET_DEVICE_SHUTDOWN:
			res = TRecType.RTP_DEVICE_SHUTDOWN;
			break;
		case SET_WEFI_CRASH:
			res = TRecType.RTP_WEFI_CRASH;
			break;
		case SET_ENTER_AIRPLANE_MODE:
			res = TRecType.RTP_ENTER_AIRPLANE_MODE;
			break;
		case SET_EXIT_AIRPLANE_MODE:
			res = TRecType.RTP_EXIT_AIRPLANE_MODE;
			break;
		default:
			throw new IllegalArgumentException("Unsupported TSimpleEventType: " + simpleEventType);
		}
		return res;	
	}
}
