/*
 * Holds a realm's id, display name and optional credentials, copying the credentials on every set
 * and every get so that a caller never shares the stored object. Clone builds a new realm through
 * Create and SetCredentials, which makes its own copy again.
 */
package com.bratenor.core.opn;

public class WfOpnRealm implements WfOpnRealmItf
{
	private WfOpnRealmCredsItf mCreds;
	private String mId;
	private String mDisplayName = "";
	
	public static WfOpnRealm Create(String id, String displayName)
	{
		WfOpnRealm self = new WfOpnRealm(id, displayName);
		return self;
	}
	/**
	 * Casts the interface back to this class; any other implementation throws ClassCastException.
	 */
	public static WfOpnRealm UpCast(WfOpnRealmItf itf)
	{
		WfOpnRealm realm = (WfOpnRealm)itf;
		return realm;
	}
	
	private WfOpnRealm(String id, String displayName)
	{
		mId = id;
		mDisplayName = displayName;
	}
	public void SetCredentials(WfOpnRealmCredsItf creds)
	{
		if(creds == null)
		{
			mCreds = null;
		}
		else
		{
			mCreds = creds.Clone();
		}
	}
	@Override
	public String GetId() {return mId;}
	@Override
	public String GetDisplayName() {return mDisplayName;}
	@Override
	public WfOpnRealmCredsItf GetCredentials() {return mCreds == null ? null : mCreds.Clone();}
	@Override
	public boolean HasCredentials() {return mCreds != null;}
	@Override
	public boolean IsWrongCredentials() {return mCreds != null && mCreds.IsWrongCredentials();}
	@Override
	public WfOpnRealmItf Clone() 
	{
		WfOpnRealm ret = Create(GetId(), GetDisplayName());
		ret.SetCredentials(mCreds);
		return ret;
	}
}
