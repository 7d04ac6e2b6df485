/*
 * Holds an access point's operator details and its realm, set field by field. It crosses a Parcel
 * as the JSON string WeFiParcelable writes.
 */
package com.bratenor.sdk.common;

/**
 * Operator (OPN) details of an access point, with the realm whose credentials log in to it.
 */
public class WeFiOpnInfo extends WeFiParcelable
{
	private String m_realmId;
	private WeFiWpaAuthType m_wpaAuthType;
	private boolean m_isAcceptTerms;
	/**
	 * Display name, auto-connect and Wispr auto-login have setters but no getters in this class.
	 */
	private String m_displayName;
	private boolean m_isAutoConnect;
	private boolean m_isWisprAutoLogin;
	private WeFiOpnRealmInfo m_realmInfo;

	public String getRealmId() {
		return m_realmId;
	}

	public void setRealmId(String realmId) {
		m_realmId = realmId;
	}

	public WeFiWpaAuthType getWpaAuthType() {
		return m_wpaAuthType;
	}

	public void setWpaAuthType(WeFiWpaAuthType wpaAuthType) {
		m_wpaAuthType = wpaAuthType;
	}

	public boolean getIsAcceptTerms() {
		return m_isAcceptTerms;
	}

	public void setIsAcceptTerms(boolean isAcceptTerms) {
		m_isAcceptTerms = isAcceptTerms;
	}

	public void setDisplayName(String displayName) {
		m_displayName = displayName;
	}

	public void setIsAutoConnect(boolean isAutoConnect) {
		m_isAutoConnect = isAutoConnect;
	}

	public void setIsWisprAutoLogin(boolean isWisprAutoLogin) {
		m_isWisprAutoLogin = isWisprAutoLogin;
	}

	public WeFiOpnRealmInfo getRealmInfo() {
		return m_realmInfo;
	}

	public void setRealmInfo(WeFiOpnRealmInfo realmInfo) {
		m_realmInfo = realmInfo;
	}

	@Override
	public String toString() {
		// Shows the realm id, auth type, terms flag and display name. Auto-connect, Wispr login
		// and realm info are left out.
		return "realm=" + m_realmId + ",auth=" + m_wpaAuthType + ",terms=" + m_isAcceptTerms + ",name=" + m_displayName;
	}
}
