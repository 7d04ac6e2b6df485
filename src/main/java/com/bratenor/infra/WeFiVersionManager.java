package com.bratenor.infra;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WeFiVersionManager {

     /** EULA version code */
     private static final int EULA_VERSION = 2;
     private static String PackageName;
     private static String VersionName;
     private static int VersionCode;
     private static String WEFI_VERSION = "0.0.0.0";
     private static long WEFI_VERSION_FOR_SERVER = 0;
     private static int Major, Minor, Build, Revision;
     
     
     /**
      * Dots are turned into '~' before splitting, because split takes a regex in which '.' matches
      * any character. A version with fewer than four parts or a non-numeric part is caught and
      * printed, and parts set before the failure keep their new values; e.g. "1.2.3" updates
      * Major, Minor and Build but leaves Revision and both version values unchanged.
      */
     static public void setVersion(Context verCntxt){
    	 String versionNameAndSetVersionCode = getVersionNameAndSetVersionCode(verCntxt);
    	 
         try{
        	 String[] ver = versionNameAndSetVersionCode.replace('.','~').split("~");

             Major = Integer.valueOf(ver[0]);
             Minor = Integer.valueOf(ver[1]);
             Build = Integer.valueOf(ver[2]);
             Revision = Integer.valueOf(ver[3]);
             WEFI_VERSION = Integer.toString(Major) + "." + Integer.toString(Minor) + "." + Integer.toString(Build) + "." + Integer.toString(Revision);
             WEFI_VERSION_FOR_SERVER = (long)Major*1000000000000L + (long)Minor*100000000 + (long)Build*10000 + (long)Revision;
        }catch (Exception e){
            e.printStackTrace();
        }
     }
     
     /** Stores the package name, version code and version name
      * @return the engine version, or "0.0.0.0" if the package is not found
      */
     static private String getVersionNameAndSetVersionCode(Context verCntxt){
         String engineVersion = null;        
         try{
             PackageManager pkgMngr = verCntxt.getPackageManager();

             PackageName = verCntxt.getPackageName();                
             PackageInfo pkgInf = pkgMngr.getPackageInfo(PackageName,0);                
             VersionCode = pkgInf.versionCode;
             VersionName = pkgInf.versionName;
             // The returned version comes from the engine preferences, not from the package's
             // versionName.
             engineVersion = WeFiPrefsDefaults.engine_getEngineVersion();
         }catch (PackageManager.NameNotFoundException e){
             e.printStackTrace();
             engineVersion = "0.0.0.0";
         }
         return engineVersion;
     }        
    
     
     static public String weFiVer(){
            return WEFI_VERSION;
    }
     
     /** Get the application version code, as defined in AndroidManifest.xml
      */
     static public int versionCode(){
         return VersionCode;
     }
     
     static public long serverWeFiVer(){
    	 return WEFI_VERSION_FOR_SERVER;
     }
     
    public static int getEULAVersion() {
        return EULA_VERSION;
    }
    
    public static int getMajor(){
    	return Major;
    }
    
    public static int getMinor(){
    	return Minor;
    }
    
    public static int getBuild(){
    	return Build;
    }
    
    public static int getRevision(){
    	return Revision;
    }
    
    public static String getPackageName(){
    	return PackageName;
    }
    
    public static String getAppVersionName(){
    	return VersionName;
    }
}
