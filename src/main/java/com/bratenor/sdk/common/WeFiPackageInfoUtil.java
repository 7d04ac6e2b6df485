package com.bratenor.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Package queries: whether a package is installed, which other installed package runs the
 * engine, and engine version order.
 */
public class WeFiPackageInfoUtil
{
	public static boolean isPackageInstalled(Context ctx, String packageName) {
		if (packageName == null)
			return false;
		try {
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The package of another installed app whose engine service answers the SDK, or null when
	 * there is none.
	 */
	public static String getWeFiAlreadyInstalledPackageName(Context ctx) {
		Intent intent = new Intent(IWeANDSFRemoteService.class.getName());
		List<ResolveInfo> services = ctx.getPackageManager().queryIntentServices(intent, 0);
		if (services != null) {
			for (ResolveInfo info : services) {
				if (info.serviceInfo != null && !ctx.getPackageName().equals(info.serviceInfo.packageName))
					return info.serviceInfo.packageName;
			}
		}
		return null;
	}

	/**
	 * Compares dotted versions part by part as numbers: 1 when ver1 is newer, -1 when older, 0 when
	 * equal. A missing part counts as 0 and a null version as the oldest.
	 */
	public static int compareEngineVersions(String ver1, String ver2) {
		if (ver1 == null || ver2 == null)
			return (ver1 == ver2) ? 0 : (ver1 == null ? -1 : 1);
		String[] p1 = ver1.split("\\.");
		String[] p2 = ver2.split("\\.");
		for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
			long v1 = (i < p1.length) ? toLong(p1[i]) : 0;
			long v2 = (i < p2.length) ? toLong(p2[i]) : 0;
			if (v1 != v2)
				return (v1 > v2) ? 1 : -1;
		}
		return 0;
	}

	private static long toLong(String part) {
		try {
			return Long.parseLong(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
