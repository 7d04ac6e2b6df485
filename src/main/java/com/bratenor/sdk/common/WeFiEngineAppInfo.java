/*
 * Holds a description of an installed package and the service it exposes: package name, version
 * code and name, service version, install time, action name, master type and filter. Values are
 * set at construction or restored through the private Parcel constructor, and only getters are
 * exposed. Identity rests on the package name alone, so two records for the same package are equal
 * whatever their versions.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WeFiEngineAppInfo extends WeFiParcelable implements Parcelable
{
	private String m_packageName;
	private int m_versionCode;
	private String m_versionName;
	private String m_serviceVersion;
	private long m_installDate;
	private String m_serviceActionName;
	private WeFiAppMasterType m_masterType;
	private String m_filter;

	public WeFiEngineAppInfo()
	{

	}
	
	/**
	 * Stores every argument as given without checks, but hashCode and equals later need a non-null
	 * package name.
	 */
	public WeFiEngineAppInfo( String packageName, int packageVersionCode, String packageVersionName, String serviceVersion, 
			long packageInstallDate, String serviceActionName, WeFiAppMasterType masterType, String filter)
	{
		m_packageName = packageName;
		m_versionCode = packageVersionCode;
		m_versionName = packageVersionName;
		m_serviceVersion = serviceVersion;
		m_installDate = packageInstallDate;
		m_serviceActionName = serviceActionName;
		m_masterType = masterType;
		m_filter = filter;
	}
	
	// called by the creator interface
	private WeFiEngineAppInfo(Parcel in)
	{
		// The inherited readFromParcel restores the fields; this is the only path CREATOR uses to
		// rebuild an instance.
		readFromParcel(in);
	}

	public String getPackageName()
	{
		return m_packageName;
	}

	public String getVersionName()
	{
		return m_versionName;
	}

	public int getVersionCode()
	{
		return m_versionCode;
	}

	public String getServiceVersion()
	{
		return m_serviceVersion;
	}

	public long getInstallDate()
	{
		return m_installDate;
	}

	public String getServiceActionName()
	{
		return m_serviceActionName;
	}

	public WeFiAppMasterType getMasterType()
	{
		return m_masterType;
	}

	public String getFilter()
	{
		return m_filter;
	}
	
	public int hashCode()
	{
		return m_packageName.hashCode();
	}

	/**
	 * Compares package names only: two records for one package with version codes 3 and 4 are
	 * equal. The other object's name is dereferenced, so it must not be null.
	 */
	public boolean equals(Object o)
	{
		boolean retVal = false;
		if (o instanceof WeFiEngineAppInfo)
		{
			retVal = ((WeFiEngineAppInfo) o).m_packageName.equals(m_packageName);
		}
		return retVal;
	}

	public String toString()
	{
		StringBuilder str = new StringBuilder();
		str.append("pckName:").append(m_packageName).append(",verName:").
			append(m_versionName).append(",verCode:").append(m_versionCode).
			append(",serviceVer:").append(m_serviceVersion).append(",insDate:").
			append(m_installDate).append(",actName:").append(m_serviceActionName).append(",mas:").
			append(m_masterType).append(",filter:").append(m_filter);
		return str.toString();
	}

	public static final Parcelable.Creator<WeFiEngineAppInfo> CREATOR = new Parcelable.Creator<WeFiEngineAppInfo>()
	{
		public WeFiEngineAppInfo createFromParcel(Parcel in)
		{
			return new WeFiEngineAppInfo(in);
		}

		public WeFiEngineAppInfo[] newArray(int size)
		{
			return new WeFiEngineAppInfo[size];
		}

	};

}
