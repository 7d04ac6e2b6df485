/*
 * Pairs a platform WifiConfiguration with an encryption mode string and a created-by-app flag. It
 * writes them straight to the Parcel instead of through WeFiParcelable's JSON, and the creator
 * reads them back in write order: configuration, mode, then flag.
 */
package com.bratenor.sdk.common;

import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved Wi-Fi profile with its encryption mode and whether the app created it.
 */
public class WeFiDetailedWiFiConf implements Parcelable
{
	private WifiConfiguration m_wifiConf;
	private String m_encMode;
	private boolean m_createdByApp;

	public static final Parcelable.Creator<WeFiDetailedWiFiConf> CREATOR = new Parcelable.Creator<WeFiDetailedWiFiConf>() {
		public WeFiDetailedWiFiConf createFromParcel(Parcel in) {
			// Passes the configuration class's own loader so that the framework Parcelable can be
			// unparceled.
			WifiConfiguration conf = in.readParcelable(WifiConfiguration.class.getClassLoader());
			String enc = in.readString();
			// The flag is written as 1 or 0, and any nonzero int reads back as true.
			boolean createdByApp = in.readInt() != 0;
			return new WeFiDetailedWiFiConf(conf, enc, createdByApp);
		}

		public WeFiDetailedWiFiConf[] newArray(int size) {
			return new WeFiDetailedWiFiConf[size];
		}
	};

	public WeFiDetailedWiFiConf(WifiConfiguration wifiConf, String encMode, boolean createdByApp) {
		m_wifiConf = wifiConf;
		m_encMode = encMode;
		m_createdByApp = createdByApp;
	}

	public WifiConfiguration getWifiConf() {
		return m_wifiConf;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(m_wifiConf, flags);
		dest.writeString(m_encMode);
		dest.writeInt(m_createdByApp ? 1 : 0);
	}

	@Override
	public String toString() {
		// Prints the configuration's SSID field as stored, or null when there is no configuration.
		return (m_wifiConf == null ? "null" : m_wifiConf.SSID) + ",enc=" + m_encMode + ",byApp=" + m_createdByApp;
	}
}
