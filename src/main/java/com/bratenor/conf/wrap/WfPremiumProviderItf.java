package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;

/**
 * A premium provider's details from the premium branch. Missing strings are empty.
 */
public interface WfPremiumProviderItf extends WfUnknownItf
{
	public String AccountCreateUrl();

	public String AccountEditUrl();

	public String BalancePrefix();

	public String BalanceSuffix();

	public String BalanceTag();

	public String BalanceUrl();

	public String ForgotPasswordUrl();

	public String LoginPrefix();

	public String LoginSuffix();

	public String Name();

	public String RechargeUrl();

	public String SupportUrl();

	public boolean HasCredentials();
}
