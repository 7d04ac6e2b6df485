package com.bratenor.core.opn;

import com.bratenor.dtct.wispr.WfWisprCredentialsItf;

/**
 * A realm's username and password, usable as hotspot login credentials.
 */
public interface WfOpnRealmCredsItf extends WfWisprCredentialsItf
{
	public String Username();

	public String Password();

	public boolean IsWrongCredentials();

	public WfOpnRealmCredsItf Clone();
}
