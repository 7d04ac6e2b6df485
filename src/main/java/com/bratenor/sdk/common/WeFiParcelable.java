package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the SDK data classes that travel through a Parcel. The whole object is written as one
 * JSON string and read back into the fields of this instance.
 */
public abstract class WeFiParcelable implements Parcelable
{
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(GsonConvert.writeToJson(this));
	}

	public void readFromParcel(Parcel in) {
		GsonConvert.readFromJson(in.readString(), this);
	}
}
