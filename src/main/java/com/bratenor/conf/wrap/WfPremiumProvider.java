/*
 * Holds a premium provider's details as strings plus a credentials flag. Only Create sets them,
 * through the private constructor, and nothing changes them afterwards. Each getter returns its
 * field exactly as Create received it, null included.
 */
package com.bratenor.conf.wrap;

/**
 * Holds one premium provider's details. The login prefix and suffix that Create takes are not kept:
 * nothing reads them.
 */
class WfPremiumProvider implements WfPremiumProviderItf
{
	/**
	 * All string parameters are in alphabetical order of their names and have the same type, so
	 * swapping two of them still compiles. To give the empty name that the interface promises, the
	 * caller must pass an empty string, because a null is kept as null.
	 */
	public static WfPremiumProvider Create(String accountCreateUrl, String accountEditUrl, String balancePrefix,
			String balanceSuffix, String balanceTag, String balanceUrl, String forgotPasswordUrl, String loginPrefix,
			String loginSuffix, String name, String rechargeUrl, String supportUrl, boolean hasCredentials)
	{
		WfPremiumProvider self = new WfPremiumProvider();
		self.mAccountCreateUrl = accountCreateUrl;
		self.mAccountEditUrl = accountEditUrl;
		self.mBalancePrefix = balancePrefix;
		self.mBalanceSuffix = balanceSuffix;
		self.mBalanceTag = balanceTag;
		self.mBalanceUrl = balanceUrl;
		self.mForgotPasswordUrl = forgotPasswordUrl;
		self.mName = name;
		self.mRechargeUrl = rechargeUrl;
		self.mSupportUrl = supportUrl;
		self.mHasCredentials = hasCredentials;
		return self;
	}

	public String AccountCreateUrl() { return mAccountCreateUrl; }
	public String AccountEditUrl() { return mAccountEditUrl; }
	public String BalancePrefix() { return mBalancePrefix; }
	public String BalanceSuffix() { return mBalanceSuffix; }
	public String BalanceTag() { return mBalanceTag; }
	public String BalanceUrl() { return mBalanceUrl; }
	public String ForgotPasswordUrl() { return mForgotPasswordUrl; }
	public String Name() { return mName; }
	public String RechargeUrl() { return mRechargeUrl; }
	public String SupportUrl() { return mSupportUrl; }
	/**
	 * Returns the hasCredentials flag passed to Create.
	 */
	public boolean HasCredentials() { return mHasCredentials; }

	private WfPremiumProvider()
	{
	}

	private String mAccountCreateUrl;
	private String mAccountEditUrl;
	private String mBalancePrefix;
	private String mBalanceSuffix;
	private String mBalanceTag;
	private String mBalanceUrl;
	private String mForgotPasswordUrl;
	private String mName;
	private String mRechargeUrl;
	private String mSupportUrl;
	private boolean mHasCredentials;
}
