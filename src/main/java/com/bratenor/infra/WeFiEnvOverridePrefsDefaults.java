/*
 * Replaces the environment name and the app, web, crash and find-Wi-Fi server addresses of
 * WeFiPrefsDefaults with fixed values for one environment. The constructor is protected, so
 * instances come only from subclasses or from this package.
 */
package com.bratenor.infra;

public class WeFiEnvOverridePrefsDefaults extends WeFiPrefsDefaults
{


    protected WeFiEnvOverridePrefsDefaults()
    {

    }



    @Override
    public String engine_getEnvironmentName()
    {
        return "Partner";
    }


    @Override
    public String engine_getAppServerURL()
    {
        return "clients-partner.qa.vendor.example";
    }

    @Override
    public String engine_getWebServerUrl()
    {
        return "http://www-partner.qa.vendor.example";
    }

    @Override
    public String engine_getCrashServerUrl()
    {
        return "http://crash-alpha.qa.vendor.example"; 
    }

    @Override
    public String ui_getFindWiFiServerUrl()
    {
        return "http://partner-findwifi.vendor.example/ctlClient/";
    }



}
