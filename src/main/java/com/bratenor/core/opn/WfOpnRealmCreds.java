/*
 * Credential record whose username, password and auto-login choice are fixed at creation. The
 * wrong-credentials flag starts false and changes only through SetWrongCredentials.
 */
package com.bratenor.core.opn;

public class WfOpnRealmCreds implements WfOpnRealmCredsItf
{
    String 
		mUsername;
    String 
		mPassword;
    boolean 
		mAllowAutoLogin;
    boolean 
		mWrongCredentials;

    public static WfOpnRealmCreds Create(String username, String password, boolean allowAutoLogin) 
    {
    	WfOpnRealmCreds self = new WfOpnRealmCreds(username, password, allowAutoLogin);
    	return self;
    }
    private WfOpnRealmCreds(String username, String password, boolean allowAutoLogin)
    {
        mUsername = username;
        mPassword = password;
        mAllowAutoLogin = allowAutoLogin;
    }
	@Override
	public String Username() {return mUsername;}
	@Override
	public String Password() {return mPassword;}
	/**
	 * The WISPr pair is the same username and password as the plain pair.
	 */
	@Override
	public String WisprUsername() {return mUsername;}
	@Override
	public String WisprPassword() {return mPassword;}
	@Override
	public boolean AllowAutoLogin() {return mAllowAutoLogin;}
	@Override
	public boolean IsWrongCredentials() {return mWrongCredentials;}
	@Override
	public WfOpnRealmCredsItf Clone() 
	{
		// Create leaves the flag false, so it is copied explicitly to keep the clone equal to this
		// object.
		WfOpnRealmCreds clone = WfOpnRealmCreds.Create(mUsername, mPassword, mAllowAutoLogin);
		clone.SetWrongCredentials( IsWrongCredentials() );
        WfOpnRealmCredsItf result = clone;
		return result;
	}
    public void SetWrongCredentials(boolean wrong)
    {
        mWrongCredentials = wrong; 
    }
}
