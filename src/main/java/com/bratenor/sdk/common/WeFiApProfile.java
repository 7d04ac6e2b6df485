/*
 * Describes a saved Wi-Fi profile by SSID and encryption type, together with its creator, the
 * change it went through and whether it was removed automatically.
 */
package com.bratenor.sdk.common;

import android.text.TextUtils;

public class WeFiApProfile extends WeFiParcelable {

	private String m_ssid;
	private WeANDSFEncryptionType m_encType;
	private WeFiProfileCreator m_creator;
	private boolean m_removedAutomatically;
	private WeFiProfileChange m_change;

	/**
	 * Two profiles are equal when their SSIDs match and their encryption types are the same;
	 * TextUtils.equals treats two null SSIDs as equal. Creator, change and the auto-removed flag
	 * are ignored, and isInstance also accepts subclasses.
	 */
	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if (WeFiApProfile.class.isInstance(o)) {
			WeFiApProfile prof = (WeFiApProfile) o;
			if (TextUtils.equals(m_ssid, prof.getSsid())
					&& m_encType == prof.getEncType())
				res = true;
		}

		return res;
	}

	@Override
	public int hashCode() {
		// Hashes only the SSID. This stays consistent with equals, because equal profiles always
		// have equal SSIDs.
		return m_ssid == null ? 0 : m_ssid.hashCode();
	}

	public void setChange(WeFiProfileChange change) {
		m_change = change;
	}

	public WeFiProfileChange getChange() {
		return m_change;
	}

	public void setCreator(WeFiProfileCreator creator) {
		m_creator = creator;
	}

	public WeFiProfileCreator getCreator() {
		return m_creator;
	}

	public void setSsid(String ssid) {
		m_ssid = ssid;
	}

	public String getSsid() {
		return m_ssid;
	}

	public void setEncType(WeANDSFEncryptionType encType) {
		m_encType = encType;
	}

	public WeANDSFEncryptionType getEncType() {
		return m_encType;
	}

	public void setAutoRemoved(boolean removedAutomatically) {
		m_removedAutomatically = removedAutomatically;
	}

	public boolean getAutoRemoved() {
		return m_removedAutomatically;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ssid=").append(m_ssid).append(", ");
		// Prints each enum's int value, or "null" when the field is unset.
		sb.append("Enc=").append(m_encType == null ? m_encType : m_encType.getValue()).append(", ");
		sb.append("Crt=").append(m_creator == null ? m_creator : m_creator.getValue()).append(", ");
		sb.append("Chg=").append(m_change == null ? m_change : m_change.getValue()).append(", ");
		sb.append("AR=").append(m_removedAutomatically);

		return sb.toString();
	}
}
