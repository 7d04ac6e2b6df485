package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Operation applied to a custom counter.
 */
public enum WeANDSFCounterOperation implements Parcelable
{
	COUNTER_INCREASE(0),
	COUNTER_DECREASE(1),
	COUNTER_SET(2);

	private final int m_Value;

	WeANDSFCounterOperation(int value) {
		m_Value = value;
	}

	public int getValue() {
		return m_Value;
	}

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
			return WeANDSFCounterOperation.valueOf(in.readString());
		}

		public WeANDSFCounterOperation[] newArray(int size) {
			return new WeANDSFCounterOperation[size];
		}
	};
}
