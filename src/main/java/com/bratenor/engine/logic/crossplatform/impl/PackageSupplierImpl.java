/*
 * Turns the SDK calling apps reported to SingleServiceContext into a list of packages. Each
 * version is parsed from the app's name field. Only the first package carries the installation tag
 * and the connectivity server URL; every later one gets nulls for both. When nothing is reported,
 * the method returns null rather than an empty list.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.types.WfVersion;
import com.bratenor.types.pkg.WfPackage;
import com.bratenor.types.pkg.WfPackageItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;

import java.util.ArrayList;

public class PackageSupplierImpl implements WfPackageSupplierItf{
    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CROSS_IMPL);
    
	@Override
	public ArrayList<WfPackageItf> GetPackages() {
		ArrayList<WeANDSFCallingAppInfo> packList = SingleServiceContext.getInstance().getReportedSdkPackages();
		LOG.d("GetPackages - sdk packages:",packList);
		// Left null when the reported list is null or empty, so callers must handle a null result.
		ArrayList<WfPackageItf> packages = null;
		
		if (packList != null && packList.size() > 0){
			packages = new ArrayList<WfPackageItf>();
			
			for (int i = 0; i < packList.size(); i++) {
				WeANDSFCallingAppInfo appInfo = packList.get(i);
				
				// The version comes from appInfo.name(), while the package identifier comes from
				// packageName().
				WfVersion ver = getWfVersion(appInfo.name());
				WfPackage pack = null;
				
				// Only index 0 receives the installation tag and server URL, so the order of the
				// reported list decides which app carries them.
				if (i == 0){
					pack = WfPackage.Create(appInfo.packageName(), EnginePrefs.getInstance().getInstallationTag(),SingleServiceContext.settingChanger().getConnectivityServerUrl(), ver, null);
				} else {
					pack = WfPackage.Create(appInfo.packageName(), null, null, ver, null);					
				}
				
				packages.add(pack);
			}
		}
		
		return packages;
	}
	
	private WfVersion getWfVersion(String verName){
		// Dots are swapped for '~' before splitting, which avoids regex escaping in split. For
		// example, "3.2.10" gives major 3, minor 2, build 10 and revision 0. Parts beyond the
		// fourth are ignored. A non-numeric or empty part, including an empty name, makes
		// Integer.valueOf throw NumberFormatException, which is not caught here.
		String[] ver = verName.replace('.', '~').split("~");
		int major = 0;
		int minor = 0;
		int build = 0;
		int revision = 0;
		
		if (ver.length > 0){
			major = Integer.valueOf(ver[0]);
		}
		
		if (ver.length > 1){
			minor = Integer.valueOf(ver[1]);
		}
		
		if (ver.length > 2){
			build = Integer.valueOf(ver[2]);
		}

		if (ver.length > 3){
			revision = Integer.valueOf(ver[3]);
		}
		
		return WfVersion.Create(major, minor, build, revision);
	}
	
}
