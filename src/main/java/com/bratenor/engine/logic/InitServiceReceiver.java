/*
 * Handles the engine-start broadcast sent by SDK host apps. The sender's WeFiEngineAppInfo parcel
 * decides whether this app's product matches the sender's filter. On a match, the receiver
 * initialises the app singletons, stores the local UXT flag and compares the sender's engine
 * version with its own. When the sender is marked MASTER and the comparison returns 1, it records
 * the sender in the master file and kills its own process.
 */
package com.bratenor.engine.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.MultipleServicesHelper;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiOverridePrefsDefaults;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiAppMasterType;
import com.bratenor.sdk.common.WeFiEngineAppInfo;
import com.bratenor.sdk.common.WeFiPackageInfoUtil;

public class InitServiceReceiver extends BroadcastReceiver
{
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
    private static final String APP_INFO = "applicationInfo";
    private static final String LOCALLY_UXT_ENABLE = "locallyUxtEnable";

    @Override
    public void onReceive(Context context, Intent intent)
    {    		
        // An intent without this parcel leaves the method after logging, with nothing else done.
        WeFiEngineAppInfo intentAppInfo = (WeFiEngineAppInfo) intent.getParcelableExtra(APP_INFO);
        LOG.i("InitServiceReceiver:onReceive", intentAppInfo,",context",context);
        if (intentAppInfo != null)
        {
            if (isFilterRelevant(intentAppInfo.getFilter()))
            {
                // Defaults to true when the sender supplies no such extra.
                boolean locallyUxtEnable = intent.getBooleanExtra(LOCALLY_UXT_ENABLE, true);
                SingleWeFiApp.init(context.getApplicationContext(), new SingleServiceContext());
                EnginePrefs.getInstance().setWfUtxEnabledLocally(locallyUxtEnable);
                WeFiAppMasterType intentMasterType = intentAppInfo.getMasterType();
                String currentAppEngineVersion = WeFiVersionManager.weFiVer(); 
                String intentAppEngineVersion = intentAppInfo.getServiceVersion();
                int compare = WeFiPackageInfoUtil.compareEngineVersions(intentAppEngineVersion, currentAppEngineVersion);   
                LOG.i("InitServiceReceiver:onReceive - intentAppEngineVersion" , intentAppEngineVersion,
                      ",currentAppEngineVersion:",currentAppEngineVersion,
                      ",compare=",compare,",intentMaster:", intentMasterType);
                
                // compareEngineVersions gets the sender's version first, and only a result of
                // exactly 1 together with a MASTER sender ends this process.
                if(intentAppInfo.getMasterType().equals(WeFiAppMasterType.MASTER) && compare == 1)
                {
                    
                    MultipleServicesHelper.getInstance().updateMasterFile(intentAppInfo);
                    LOG.i("current app is not the master service - killing process");
                    android.os.Process.killProcess(android.os.Process.myPid());  
                }
            }
            else
            {
                LOG.i("InitServiceReceiver:onReceive - filter is not relevant");
            }
        }
    }

	/**
	 * A null or empty filter matches every product. Otherwise the filter is a semicolon-separated
	 * list compared case-insensitively with the configured product name. With filter "alpha;Beta"
	 * and product "beta", the second entry matches and the loop stops there; a product absent from
	 * the list returns false.
	 */
	private boolean isFilterRelevant(String intentFilter)
	{
	    boolean result = false;
	    String productName = WeFiOverridePrefsDefaults.getInstance().engine_getProductName();
	    if(intentFilter != null && intentFilter.length() > 0)
	    {
	        final  String semiColon = ";";
            String splittedfilter[] =  intentFilter.split(semiColon);
            for (int i = 0 ; i < splittedfilter.length;i++)
            {
                if(splittedfilter[i].equalsIgnoreCase(productName))
                {
                    result = true;
                    break;
                }
            }
	    }
	    else
	    {
	        result = true; //Empty filter means the service should run for every SDK client
	    }
        LOG.d("InitServiceReceiver:isFilterRelevant returns ",result,",intentFilter=",intentFilter,",productName=",productName);
        return result;
	}
}
