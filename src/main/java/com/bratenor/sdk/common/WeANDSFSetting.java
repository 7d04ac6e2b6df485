package com.bratenor.sdk.common;

/**
 * The settings that an ANDSF client may read: the operation (client) mode and whether open
 * networks are approved.
 */
public class WeANDSFSetting extends WeFiParcelable
{
	private ProvisionClientMode m_clientMode;
	private boolean m_approveOpenNetwrorks;

	public ProvisionClientMode getClientMode() {
		return m_clientMode;
	}

	public void setClientMode(ProvisionClientMode clientMode) {
		m_clientMode = clientMode;
	}

	public boolean isApproveOpenNetwrorks() {
		return m_approveOpenNetwrorks;
	}

	public void setApproveOpenNetwrorks(boolean approveOpenNetwrorks) {
		m_approveOpenNetwrorks = approveOpenNetwrorks;
	}

	@Override
	public String toString() {
		return "clientMode=" + m_clientMode + ",approveOpenNetworks=" + m_approveOpenNetwrorks + ",";
	}
}
