/*
 * Getters for a package's name, installation tag, server hostname, version and group IDs;
 * WfPackage returns its stored fields.
 */
package com.bratenor.types.pkg;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.WfVersion;

import java.util.ArrayList;

public interface WfPackageItf extends WfUnknownItf
{
    public String Name();
    public String InstallationTag();
    public String ServerHostname();
    public WfVersion  Version();
    public ArrayList<Integer>  Groups();
}
