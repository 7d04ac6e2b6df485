/*
 * Read access to a realm's id, display name and credentials, plus copying.
 */
package com.bratenor.core.opn;

import com.bratenor.lang.WfUnknownItf;

public interface WfOpnRealmItf extends WfUnknownItf
{
	String GetId();
	String GetDisplayName();
	WfOpnRealmCredsItf GetCredentials();
	boolean HasCredentials();
	boolean IsWrongCredentials();
	WfOpnRealmItf Clone();
}
