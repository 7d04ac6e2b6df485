/*
 * Lazily creates one shared instance on the first getInstance call and overrides the product name,
 * feedback address, diagnostic duration and two feature flags. Other values, such as the
 * zipped-log setting read in SingleWeFiApp.init, come from the parent classes.
 */
package com.bratenor.infra;

public class WeFiOverridePrefsDefaults extends WeFiEnvOverridePrefsDefaults
{
    static WeFiOverridePrefsDefaults m_singelton = null;


    public static WeFiOverridePrefsDefaults getInstance()
    {
        if (m_singelton==null)
        {
            m_singelton = new WeFiOverridePrefsDefaults();
        }

        return m_singelton;
    }



    @Override
    public String engine_getProductName()
    {
        return "QA Referrer";
    }





    @Override
    public String engine_getFeedbackMailAddress()
    {
        return "userlogs.android@vendor.example";
    }


    @Override
    public String engine_getDiagnosticModeDuration()
    {
        return "-1";
    }


    @Override
    public boolean engine_getShowEulaAcceptRequiredNotif()
    {
        return true;
    }
    
    @Override
	 public boolean engine_getUseGoogleAnalytics()
    {
    	return true;
    }

}
