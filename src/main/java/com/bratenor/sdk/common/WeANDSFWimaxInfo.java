/*
 * Adds no fields to WeANDSFNetworkInfo. It differs only by class, which the class name written
 * ahead of the JSON keeps across a Parcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A WiMAX network as the ANDSF calls see it.
 */
public class WeANDSFWimaxInfo extends WeANDSFNetworkInfo
{
	public static final Parcelable.Creator<WeANDSFWimaxInfo> CREATOR = new Parcelable.Creator<WeANDSFWimaxInfo>() {
		public WeANDSFWimaxInfo createFromParcel(Parcel in) {
			WeANDSFWimaxInfo res = new WeANDSFWimaxInfo();
			// The class name is skipped, and this creator always builds a WeANDSFWimaxInfo.
			res.readFromParcel(in);
			return res;
		}

		public WeANDSFWimaxInfo[] newArray(int size) {
			return new WeANDSFWimaxInfo[size];
		}
	};

	public WeANDSFWimaxInfo() {
	}
}
