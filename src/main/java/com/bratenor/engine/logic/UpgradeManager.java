/*
 * Keeps the saved engine version and the accepted EULA version in step with EnginePrefs. The
 * lazily created singleton reads saved and current values once in its constructor and runs the
 * version check there. So install or upgrade timestamps, analytics events and the saved version
 * are written on the first access in a process. Later queries answer from the fields captured
 * then; only acceptEula updates memory and prefs together.
 */
package com.bratenor.engine.logic;

import android.text.TextUtils;

import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

//Differentiates between the following cases:
//1. First installation
//2. Upgrade
//3. EULA changed
public class UpgradeManager
{
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.UpgradeMan);
    private static UpgradeManager INSTANCE = null;
    
    /**
     * Set only by the check in the constructor, and stays true for the rest of the process even
     * though the saved version is overwritten.
     */
    private boolean m_versionUpdated;
    private EnginePrefsItf m_enginePrefs;
    private int m_currentEulaVersion;
    private int m_lastApprovedEulaVersion;
    private String m_currentVersion;
    private String m_lastInstalledVersion;

    
    private UpgradeManager()
    {
        m_versionUpdated = false;
        m_enginePrefs = EnginePrefs.getInstance();
        m_lastInstalledVersion = m_enginePrefs.savedWeFiVer();
        m_currentVersion = WeFiVersionManager.weFiVer();
        m_lastApprovedEulaVersion = m_enginePrefs.EulaVersion();
        m_currentEulaVersion = WeFiVersionManager.getEULAVersion();
        
        checkVersionUpdate();
        
        LOG.i("Finished creating UpgradeManager");
    }
    
    public static UpgradeManager getInstance()
    {
        if(INSTANCE == null)
        {
            INSTANCE = new UpgradeManager();
        }
        return INSTANCE;
    }
    
    public boolean isFirstRunAfterInstallOrUpgrade()
    {   
        return m_versionUpdated;
    }
    
    /**
     * The first install sets both times to the same value, and an upgrade changes only
     * upgradeTime, so equality means no upgrade since install.
     */
    public boolean isFirstInstall()
    {
        return (EnginePrefs.getInstance().installTime() == EnginePrefs.getInstance().upgradeTime());
    }
        
    private boolean newEulaVersionExists()
    {
        return m_lastApprovedEulaVersion != m_currentEulaVersion;
    }
    
    
    //Store the current version as the last installed one
    private void updateWeFiVersion()
    {
     
        m_enginePrefs.savedWeFiVer(m_currentVersion);
        m_lastInstalledVersion = m_currentVersion;
    }
    
    private void checkVersionUpdate()
    {
        // A null or empty saved version counts as a fresh install; any other mismatch, a lower
        // current version included, counts as an upgrade.
        if (!m_currentVersion.equals(m_lastInstalledVersion))
        {
            LOG.i("Running version upgrade flow");
            
            m_versionUpdated = true;
            // TextUtils.isEmpty is true for both null and "".
            if (TextUtils.isEmpty(m_lastInstalledVersion)) //First run after install
            {
                long installTime = System.currentTimeMillis();
                EnginePrefs.getInstance().installTime(installTime);
                EnginePrefs.getInstance().upgradeTime(installTime);
                AnalyticsManager.getInstance().trackInstallEvent();
            }
            else //First run after upgrade
            {
                EnginePrefs.getInstance().upgradeTime(System.currentTimeMillis());
                AnalyticsManager.getInstance().trackUpgradeEvent();             
            }
            updateWeFiVersion();
        }
    }
    
    /**
     * Any difference counts, so a current EULA version lower than the approved one also reports an
     * approval as pending.
     */
    public boolean awaitingEula()
    {
        return newEulaVersionExists();
    }
    
    public void acceptEula()
    {
        AnalyticsManager.getInstance().trackEventEulaAccept();
        
        m_lastApprovedEulaVersion = m_currentEulaVersion;       
        m_enginePrefs.EulaVersion(m_currentEulaVersion);
    }
}
