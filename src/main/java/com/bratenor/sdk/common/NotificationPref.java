package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * When a notification is shown. The value is the one kept in the preferences.
 */
public enum NotificationPref implements Parcelable
{
	DEFAULT_VALUE(-1),
	ALWAYS_SHOW(0),
	SHOW_RECOMMENDED_OR_REQUIRED(1),
	NEVER_SHOW(2);

	private final int m_Value;

	NotificationPref(int value) {
		m_Value = value;
	}

	/**
	 * The value kept in the preferences for this choice.
	 */
	public int getPrefsValue() {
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

	public static final Parcelable.Creator<NotificationPref> CREATOR = new Parcelable.Creator<NotificationPref>() {
		public NotificationPref createFromParcel(Parcel in) {
			return NotificationPref.valueOf(in.readString());
		}

		public NotificationPref[] newArray(int size) {
			return new NotificationPref[size];
		}
	};
}
