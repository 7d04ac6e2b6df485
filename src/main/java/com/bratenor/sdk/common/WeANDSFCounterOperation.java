/*
 * Carries one of three counter operations across a Parcel as its constant name, which the creator
 * turns back into the constant.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Operation applied to a custom counter.
 */
public enum WeANDSFCounterOperation implements Parcelable
{
	COUNTER_INCREASE,
	COUNTER_DECREASE,
	COUNTER_SET;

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

	public static final Parcelable.Creator<WeANDSFCounterOperation> CREATOR = new Parcelable.Creator<WeANDSFCounterOperation>() {
		public WeANDSFCounterOperation createFromParcel(Parcel in) {
			// valueOf throws for a name with no constant, so renaming a constant breaks parcels
			// written under the old name.
			return WeANDSFCounterOperation.valueOf(in.readString());
		}

		public WeANDSFCounterOperation[] newArray(int size) {
			return new WeANDSFCounterOperation[size];
		}
	};
}
