/*
 * Declares one getter for each branch of the configuration, each giving a typed view of that
 * branch, plus one for the resolver of premium providers; every getter may throw WfException.
 */
package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * Typed access to the branches of the configuration.
 */
public interface WfConfigWrapperItf extends WfUnknownItf
{
	public WfInstallParamsItf GetInstallParams() throws WfException;

	public WfPreferencesItf GetPreferencesConfig() throws WfException;

	public WfGlobalConfigItf GetGlobalConfig() throws WfException;

	public WfRuntimeConfigItf GetRuntimeConfig() throws WfException;

	public WfConfidentialConfigItf GetConfidentialConfig() throws WfException;

	public WfPremiumResolverItf GetPremiumResolver() throws WfException;
}
