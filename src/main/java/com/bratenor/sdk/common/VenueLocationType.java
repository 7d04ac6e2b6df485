/*
 * Marks a venue as indoor or outdoor. It crosses process boundaries as its constant name:
 * writeToParcel writes name() and CREATOR reads it back with valueOf.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether a venue is indoors or outdoors.
 */
public enum VenueLocationType implements Parcelable
{
	VENUE_INDOOR,
	VENUE_OUTDOOR;

	public void writeToParcel(Parcel out) {
		out.writeString(this.name());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<VenueLocationType> CREATOR = new Parcelable.Creator<VenueLocationType>() {
		public VenueLocationType createFromParcel(Parcel in) {
			// valueOf throws IllegalArgumentException for a name this enum lacks and
			// NullPointerException for a null string.
			return VenueLocationType.valueOf(in.readString());
		}

		public VenueLocationType[] newArray(int size) {
			return new VenueLocationType[size];
		}
	};
}
