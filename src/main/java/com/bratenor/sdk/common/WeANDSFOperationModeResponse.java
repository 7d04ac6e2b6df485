/*
 * Carries the reply to an operation mode query across a Parcel as the JSON string WeFiParcelable
 * writes. The sending side builds it with the three-value constructor, and the creator rebuilds it
 * from the JSON.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to an operation mode query: the mode, the engine version and when the cache was last
 * updated.
 */
public class WeANDSFOperationModeResponse extends WeFiParcelable
{
	private ProvisionClientMode m_operationMode;
	private String m_engineVersion;
	private long m_lastCacheUpdateTime;

	public static final Parcelable.Creator<WeANDSFOperationModeResponse> CREATOR = new Parcelable.Creator<WeANDSFOperationModeResponse>() {
		public WeANDSFOperationModeResponse createFromParcel(Parcel in) {
			WeANDSFOperationModeResponse res = new WeANDSFOperationModeResponse();
			res.readFromParcel(in);
			return res;
		}

		public WeANDSFOperationModeResponse[] newArray(int size) {
			return new WeANDSFOperationModeResponse[size];
		}
	};

	/**
	 * Only the creator uses this constructor. The fields stay null and 0 until readFromParcel
	 * fills them.
	 */
	private WeANDSFOperationModeResponse() {
	}

	public WeANDSFOperationModeResponse(ProvisionClientMode operationMode, String engineVersion, long lastCacheUpdateTime) {
		m_operationMode = operationMode;
		m_engineVersion = engineVersion;
		m_lastCacheUpdateTime = lastCacheUpdateTime;
	}

	/**
	 * The mode is the only field with a getter; the engine version and cache time are readable
	 * here only through toString.
	 */
	public ProvisionClientMode getOperationMode() {
		return m_operationMode;
	}

	@Override
	public String toString() {
		return "mode=" + m_operationMode + ",ver=" + m_engineVersion + ",cacheUpdate=" + m_lastCacheUpdateTime;
	}
}
