/*
 * Enumerates the notification and popup click events the SDK tracks, each with a fixed integer
 * code. getValue gives the code and fromIntToEnum maps a code back to its constant. Parcels carry
 * the constant name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;

public enum WeFiNotifClickType implements Parcelable
{
	/**
	 * Codes run from 1 to 33 but skip 11, and no constant has code 0.
	 */
	NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED(1), NCT_OPEN_WIFI_AVAILABLE_WHILE_CELL_CONNECTED(2),

	NCT_CAPTIVE_AVAILABLE_WHILE_CELL_CONNECTED(3),

	NCT_OPN_AVAILABLE_WHILE_CELL_CONNECTED(4),

	NCT_WRONG_CREDENTIALS_WHILE_CELL_CONNECTED(5),

	NCT_SPOC_WHILE_CELL_CONNECTED(6),

	NCT_UGM(7),

	NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED(8),

	NCT_CONNECTED_TO_CELLULAR(9),

	NCT_CONNECTED_TO_WIFI_WITH_INTERNET(10),

	NCT_NOT_CONNECTED(12), // Not connected at all.

	NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET(13),

	NCT_OPEN_WIFI_AVAILABLE_WHILE_NOT_CONNECTED(14),

	NCT_CAPTIVE_AVAILABLE_WHILE_NOT_CONNECTED(15),

	NCT_OPN_AVAILABLE_WHILE_NOT_CONNECTED(16),

	NCT_WRONG_CREDENTIALS_WHILE_NOT_CONNECTED(17),

	NCT_SPOC_WHILE_NOT_CONNECTED(18),

	NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET(19),

	NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET(20),

	NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WITHOUT_CREDENTIALS(21),

	NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WRONG_CREDENTIALS(22),

	NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_AND_HAS_CREDENTIALS_BUT_WISPR_STILL_FAILED(23),

	NCT_AUTO_UPDATE(24),

	NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED(25),

	NCT_ACCEPT_TERMS_AVAILABLE_WHILE_NOT_CONNECTED(26),

	NCT_CONNECTED_TO_WIMAX(27),
	
	NCT_CONNECTING_TO_WIFI_WHILE_CELL_CONNECTED(28),
	
	NCT_CONNECTING_TO_WIFI_WHILE_NOT_CONNECTED(29),
	
	NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_CELL_CONNECTED(30),
	
	NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_NOT_CONNECTED(31),
	
	NCT_SPOC_POPUP_DISPLAYED(32),

	NCT_SAVE_WISPR_CREDENTIALS(33),
	;

	/**
	 * Used only to report codes that fromIntToEnum cannot convert.
	 */
	protected static final LogChannel LOG = BaseLogger.getLogger();
	
	private final int m_Value;

	private WeFiNotifClickType(int value)
	{
		m_Value = value;
	}

	public int getValue()
	{
		return m_Value;
	}

	/**
	 * Unparceling resolves the stored name with valueOf. A renamed constant breaks parcels written
	 * under the old name, and an unknown name throws instead of falling back as fromIntToEnum
	 * does.
	 */
	public static final Parcelable.Creator<WeFiNotifClickType> CREATOR = new Parcelable.Creator<WeFiNotifClickType>()
	{
		public WeFiNotifClickType createFromParcel(Parcel in)
		{
			return WeFiNotifClickType.valueOf(in.readString());
		}

		public WeFiNotifClickType[] newArray(int size)
		{
			return new WeFiNotifClickType[size];
		}
	};

	/**
	 * Maps a code to its constant through an explicit switch, which must gain a case whenever a
	 * constant is added or the new code is treated as unknown. Example: 19 gives
	 * NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET, while 11 or 0 match no case. Callers must
	 * catch or declare the checked Exception in the signature.
	 */
	public static WeFiNotifClickType fromIntToEnum(int value) throws Exception
	{
		// Starting at NCT_NOT_CONNECTED means every unmatched code comes back as not connected,
		// indistinguishable from a genuine 12.
		WeFiNotifClickType res = NCT_NOT_CONNECTED;
		switch (value)
		{
		case 1:
			res = NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED;
			break;
		case 2:
			res = NCT_OPEN_WIFI_AVAILABLE_WHILE_CELL_CONNECTED;
			break;
		case 3:
			res = NCT_CAPTIVE_AVAILABLE_WHILE_CELL_CONNECTED;
			break;
		case 4:
			res = NCT_OPN_AVAILABLE_WHILE_CELL_CONNECTED;
			break;
		case 5:
			res = NCT_WRONG_CREDENTIALS_WHILE_CELL_CONNECTED;
			break;
		case 6:
			res = NCT_SPOC_WHILE_CELL_CONNECTED;
			break;
		case 7:
			res = NCT_UGM;
			break;
		case 8:
			res = NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED;
			break;
		case 9:
			res = NCT_CONNECTED_TO_CELLULAR;
			break;
		case 10:
			res = NCT_CONNECTED_TO_WIFI_WITH_INTERNET;
			break;
		case 12:
			res = NCT_NOT_CONNECTED;
			break;
		case 13:
			res = NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET;
			break;
		case 14:
			res = NCT_OPEN_WIFI_AVAILABLE_WHILE_NOT_CONNECTED;
			break;
		case 15:
			res = NCT_CAPTIVE_AVAILABLE_WHILE_NOT_CONNECTED;
			break;
		case 16:
			res = NCT_OPN_AVAILABLE_WHILE_NOT_CONNECTED;
			break;
		case 17:
			res = NCT_WRONG_CREDENTIALS_WHILE_NOT_CONNECTED;
			break;
		case 18:
			res = NCT_SPOC_WHILE_NOT_CONNECTED;
			break;
		case 19:
			res = NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET;
			break;
		case 20:
			res = NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET;
			break;
		case 21:
			res = NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WITHOUT_CREDENTIALS;
			break;
		case 22:
			res = NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WRONG_CREDENTIALS;
			break;
		case 23:
			res = NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_AND_HAS_CREDENTIALS_BUT_WISPR_STILL_FAILED;
			break;
		case 24:
			res = NCT_AUTO_UPDATE;
			break;
		case 25:
			res = NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED;
			break;
		case 26:
			res = NCT_ACCEPT_TERMS_AVAILABLE_WHILE_NOT_CONNECTED;
			break;
		case 27:
			res = NCT_CONNECTED_TO_WIMAX;
			break;
		case 28:
			res = NCT_CONNECTING_TO_WIFI_WHILE_CELL_CONNECTED;
			break;
		case 29:
			res = NCT_CONNECTING_TO_WIFI_WHILE_NOT_CONNECTED;
			break;
		case 30:
			res = NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_CELL_CONNECTED;
			break;
		case 31:
			res = NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_NOT_CONNECTED;
			break;
		case 32:
			res = NCT_SPOC_POPUP_DISPLAYED;
			break;
		case 33:
			res = NCT_SAVE_WISPR_CREDENTIALS;
			break;
		// Unknown codes are only logged, so the caller receives the NCT_NOT_CONNECTED fallback set
		// before the switch.
		default:
			LOG.e("Can't convert value " + value + " to WeFiNotifClickType");
		}
		return res;
	}

	/**
	 * Writes the name rather than the code, so the parcel format does not depend on the numeric
	 * values.
	 */
	public void writeToParcel(Parcel out)
	{
		out.writeString(name());
	}

	/**
	 * Flags are ignored; the single name string is all that is written.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		writeToParcel(dest);
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	public int describeContents()
	{
		return 0;
	}
}
