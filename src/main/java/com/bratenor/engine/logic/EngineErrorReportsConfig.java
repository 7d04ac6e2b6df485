/*
 * Supplies the crash-reporting subsystem with its settings and a block of diagnostic text, as an
 * IErrorReportsConfig. Most getters forward to the EnginePrefs singleton, the app-private
 * "crashes" directory, the service home directory or the core library version. The engine and
 * engine context used by extraInfo are injected later through setEngineAndContext; until then
 * extraInfo reports them as absent instead of failing.
 */
package com.bratenor.engine.logic;

import android.content.Context;
import android.util.Log;

import com.bratenor.core.CoreFactory;
import com.bratenor.engine.Engine;
import com.bratenor.engine.EngineContext;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.IErrorReportsConfig;
import com.bratenor.sdk.common.WeFiBatteryInfo;
import com.bratenor.uxt.WfUxtParamsItf;

import java.io.File;

public class EngineErrorReportsConfig implements IErrorReportsConfig
{
    /**
     * Both references stay null until setEngineAndContext runs, and extraInfo checks each one
     * before use.
     */
    private Engine m_engine;
    private EngineContext m_ctx;
    
    
    @Override
    public void setLastUnSeccessfullCrashTry(long lastTry)
    {
        EnginePrefs.getInstance().setLastUnSeccessfullCrashTry(lastTry);
    }

    @Override
    public long getLastUnSeccessfullCrashTry()
    {
      return EnginePrefs.getInstance().getLastUnSeccessfullCrashTry();
    }

    @Override
    public String getErrorReportsServerUrl()
    {
      // The stored crash server base gets a fixed path appended, so a stored base of X yields
      // X/ctlClient/index.php.
      return (EnginePrefs.getInstance().getCrashServerUrl() + "/ctlClient/index.php");
    }

    @Override
    public File errorsFolder()
    {
      // Context.getDir creates the private directory on first use if it does not exist yet, so
      // callers always receive an existing folder.
      return (SingleWeFiApp.getInstance().App().getDir("crashes", Context.MODE_PRIVATE));
    }

    @Override
    public long getInstallTime()
    {
     return EnginePrefs.getInstance().installTime();
    }

    @Override
    public long getUpgradeTime()
    {
      return EnginePrefs.getInstance().upgradeTime();
    }

    @Override
    public String getHomeFolder()
    {
      return SingleServiceContext.getInstance().getHomeDir();
    }

    /**
     * Builds CRLF-separated text holding the engine's toString, the client id, battery info when
     * present and the server UXT enabled flag. Each null link in the chain appends a short marker
     * such as "ctx is null" in place of a value. Any Throwable raised along the way appends its
     * stack trace, so the method returns text instead of throwing.
     */
    @Override
    public StringBuilder extraInfo()
    {
        StringBuilder msg = new StringBuilder();
        msg.append("Engine Data:\n");
        try
        {
            msg.append("Engine= ");
            if (m_engine != null)
            {
                msg.append(m_engine);
            }
            msg.append("\r\n");
            
            if (m_ctx != null)
            {
                msg.append("CNC: ");
                try
                {
                    // An exception here, including one from a null cpBridge, is caught locally, so
                    // "Data Not Available" is written and the remaining fields are still appended.
                    msg.append(m_ctx.cpBridge().clientId()).append("\r\n");
                }
                catch (Exception e)
                {
                    msg.append("Data Not Available").append("\r\n");
                }
                
                OSState osState = m_ctx.osState();
                if (osState != null)
                {
                  WeFiBatteryInfo batteryInfo = osState.batteryInfo();
                  
                  if (batteryInfo != null)
                  {
                    msg.append("Battery Info: ").append(batteryInfo.toString()).append("\r\n");
                  }
                }
                            
                // add the UXT status to the crash parameters logged
                msg.append("Server UXT: ");                
                if(m_ctx.cpBridge() != null)
                {
                	if(m_ctx.cpBridge().behaviorMgr() != null)
                	{
                    	WfUxtParamsItf uxtConfig = m_ctx.cpBridge().behaviorMgr().GetUxtParamsObject();
                    	if(uxtConfig != null)
                    	{
                        	msg.append(uxtConfig.Enabled());
                    	}
                    	else
                    	{
                        	msg.append("UxtParamsObject is null");
                    	}
                	}
                	else
                	{
                    	msg.append("behaviorMgr is null");
                	}
                }
                else
                {
                    msg.append("cpBridge is null");
                }
            }
            else
            {
                msg.append("ctx is null");
            }
            
            
            msg.append("\r\n");
        }
        catch (Throwable t)
        {
            msg.append(Log.getStackTraceString(t));
        }
        return msg;
    }

    /**
     * Must run before a crash for extraInfo to include engine data; calling it again replaces both
     * references.
     */
    public void setEngineAndContext(Engine engn, EngineContext ctx)
    {
        m_engine = engn;
        m_ctx = ctx;
    }

    @Override
    public String getCrossVersion()
    {
      return (CoreFactory.GetVersion());
    }

}
