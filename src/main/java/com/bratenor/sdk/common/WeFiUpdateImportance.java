/*
 * Five-level enum passed across Parcels by constant name. fromIntToEnum turns an int code from 0
 * to 4 into a constant in declaration order, and for any other code it logs an error and falls
 * back to UPI_NO_UPDATE. The constructor takes an int but stores nothing, so the enum holds no
 * numeric code to convert back.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;

public enum WeFiUpdateImportance implements  Parcelable{
	UPI_NO_UPDATE(0),
    UPI_NON_CRITICAL(1),
    UPI_CRITICAL(2),
    UPI_SILENT(3),
    UPI_MARKET(4); 
 	
	/**
	 * Shared logger, used only by the default branch of fromIntToEnum.
	 */
	protected static final LogChannel LOG = BaseLogger.getLogger();

	WeFiUpdateImportance(int value) {
	}

	
	// Parcelable interface implementation
	public static final Parcelable.Creator<WeFiUpdateImportance> CREATOR = new Parcelable.Creator<WeFiUpdateImportance>() {
	
		@Override
		public WeFiUpdateImportance createFromParcel(Parcel in) {
			// Reads a name written by writeToParcel; a string that matches no constant makes
			// valueOf throw IllegalArgumentException.
			return WeFiUpdateImportance.valueOf(in.readString());
		}

		@Override
		public WeFiUpdateImportance[] newArray(int size) {
		
			return new WeFiUpdateImportance[size];
		}
		
	};
	
	/**
	 * Out-of-range input does not throw: -1 or 5 logs an error and yields UPI_NO_UPDATE, while 4
	 * gives UPI_MARKET.
	 */
	public static WeFiUpdateImportance fromIntToEnum(int value) throws Exception {
		WeFiUpdateImportance importance;
		
		switch(value) {
		case 0:
			importance = WeFiUpdateImportance.UPI_NO_UPDATE;
			break;
		case 1:
			importance = WeFiUpdateImportance.UPI_NON_CRITICAL;
			break;
		case 2:
			importance = WeFiUpdateImportance.UPI_CRITICAL;
			break;
		case 3:
			importance = WeFiUpdateImportance.UPI_SILENT;
			break;
		case 4:
			importance = WeFiUpdateImportance.UPI_MARKET;
			break;
		
		default:
			LOG.e("Can't convert value " + value + " to WeFiUpdateImportance");
			importance = WeFiUpdateImportance.UPI_NO_UPDATE;
			break;
		}
		
		return importance;
	}
	
	public void writeToParcel(Parcel out) {
		out.writeString(name());
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
		
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

}
