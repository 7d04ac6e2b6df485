package com.bratenor.conf.wrap;

import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * Typed access to the branches of the configuration.
 */
public interface WfConfigWrapperItf extends WfUnknownItf
{
	public ArrayList<WfStringAdapter> GetWhiteList() throws WfException;

	public WfInstallParamsItf GetInstallParams() throws WfException;

	public WfPreferencesItf GetPreferencesConfig() throws WfException;

	public WfGlobalConfigItf GetGlobalConfig() throws WfException;

	public WfRuntimeConfigItf GetRuntimeConfig() throws WfException;

	public WfConfidentialConfigItf GetConfidentialConfig() throws WfException;

	public WfPremiumResolverItf GetPremiumResolver() throws WfException;
}
