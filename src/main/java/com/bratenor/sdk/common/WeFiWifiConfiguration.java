package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of saved Wi-Fi profiles sent to a client.
 */
public class WeFiWifiConfiguration implements Parcelable
{
	private List<WeFiDetailedWiFiConf> m_profiles;

	public static final Parcelable.Creator<WeFiWifiConfiguration> CREATOR = new Parcelable.Creator<WeFiWifiConfiguration>() {
		public WeFiWifiConfiguration createFromParcel(Parcel in) {
			return new WeFiWifiConfiguration(in.createTypedArrayList(WeFiDetailedWiFiConf.CREATOR));
		}

		public WeFiWifiConfiguration[] newArray(int size) {
			return new WeFiWifiConfiguration[size];
		}
	};

	public WeFiWifiConfiguration(List<WeFiDetailedWiFiConf> profiles) {
		m_profiles = (profiles == null) ? new ArrayList<WeFiDetailedWiFiConf>() : profiles;
	}

	public List<WeFiDetailedWiFiConf> getProfiles() {
		return m_profiles;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(m_profiles);
	}

	@Override
	public String toString() {
		return String.valueOf(m_profiles);
	}
}
