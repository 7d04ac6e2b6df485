package com.bratenor.engine.sdk;

import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeFiSdkClientVersion;

/**
 * A client registered with the SDK service after its key was accepted: its callback, its key's
 * certificate, its SDK version and calling app, and whether it currently needs internet over
 * Wi-Fi.
 */
public class SdkClient
{
	private final IWeANDSFCallback m_callback;
	private final SdkCertificateInfo m_certInfo;
	private final WeFiSdkClientVersion m_clntVer;
	private final WeANDSFCallingAppInfo m_appInfo;
	private volatile boolean m_requiresInternet;

	public SdkClient(IWeANDSFCallback callback, SdkCertificateInfo certInfo, WeFiSdkClientVersion clntVer,
			WeANDSFCallingAppInfo appInfo) {
		m_callback = callback;
		m_certInfo = certInfo;
		m_clntVer = clntVer;
		m_appInfo = appInfo;
	}

	public IWeANDSFCallback callback() {
		return m_callback;
	}

	/**
	 * True once the client's key has expired.
	 */
	public boolean isExpired() {
		return m_certInfo.isExpired();
	}

	public boolean requiresInternet() {
		return m_requiresInternet;
	}

	public void setRequiresInternet(boolean requiresInternet) {
		m_requiresInternet = requiresInternet;
	}

	@Override
	public String toString() {
		return m_appInfo + ",ver=" + m_clntVer + ",inet=" + m_requiresInternet;
	}
}
