/*
 * Supplies a list of packages, each exposed through WfPackageItf.
 */
package com.bratenor.types.pkg;

import com.bratenor.lang.WfUnknownItf;

import java.util.ArrayList;

public interface WfPackageSupplierItf  extends WfUnknownItf
{
	ArrayList<WfPackageItf> GetPackages();
}
