/*
 * Holds a package's name, installation tag, server hostname, version and group IDs, built through
 * Create and read back through the WfPackageItf getters.
 */
package com.bratenor.types.pkg;

import com.bratenor.types.WfVersion;

import java.util.ArrayList;

public class WfPackage implements WfPackageItf
{
	/**
	 * Protected, so subclasses can reuse it while other callers go through Create; no argument is
	 * checked, so nulls are stored as given.
	 */
	protected WfPackage( String aName, String aInstallationTag, String aServerHostname, WfVersion aVersion, ArrayList<Integer> aGroups )
	{
		mName = aName;
		mInstallationTag = aInstallationTag;
		mServerHostname = aServerHostname;
		mVersion = aVersion;
		// The groups list is kept by reference, so later changes by the caller show through
		// Groups().
		mGroups = aGroups;
	}

	public static WfPackage Create( String aName, String aInstallationTag, String aServerHostname, WfVersion aVersion, ArrayList<Integer> aGroups )
	{
		WfPackage pack = new WfPackage(aName, aInstallationTag, aServerHostname, aVersion, aGroups);
		return pack;
	}

	@Override
	public String Name()
	{
		return mName;
	}

	@Override
	public String InstallationTag()
	{
		return mInstallationTag;
	}

	@Override
	public String ServerHostname()
	{
		return mServerHostname;
	}

	@Override
	public WfVersion Version()
	{
		return mVersion;
	}

	@Override
	public ArrayList<Integer> Groups()
	{
		return mGroups;
	}

	private String mName;
	private String mInstallationTag;
	private String mServerHostname;
	private WfVersion mVersion;
	private ArrayList<Integer> mGroups;
}
