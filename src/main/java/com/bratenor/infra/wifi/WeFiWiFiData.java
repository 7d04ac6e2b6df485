/*
 * Wraps a WifiInfo that may be null and answers the WiFiData queries from it, returning fixed
 * defaults when it is null. The MAC address is cached in a static field shared by all instances
 * and kept in WeFiWiFiMgr.s_macFile. A query tries the cache first, then the file, then the
 * wrapped WifiInfo, and saves a newly found value to the file. WeFiWiFiMgr must have been
 * constructed first so that the file path is set.
 */
package com.bratenor.infra.wifi;

import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.WeFiWiFiMgr;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class WeFiWiFiData implements WiFiData
{
	private	WifiInfo	m_wInf;	
	/**
	 * Once this value is non-empty, every instance returns it, whatever WifiInfo it wraps.
	 */
	private	static String s_lastKnownMac = null;
	
	protected static final LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.WiFi);


	public WeFiWiFiData(WifiInfo wInf)
	{
		m_wInf = wInf;
	}
	
	public String getBSSID()
	{
		return( m_wInf == null ? null : m_wInf.getBSSID() );
	}
	
	public int getIpAddress()
	{
		return( m_wInf == null ? 0 : m_wInf.getIpAddress() );
	}
	
	public String getMacAddress()
	{
		updateLastKnownMac();
		
		// The live WifiInfo is asked only when neither the cache nor the file gave a value. Its
		// answer is stored even if empty, and saveMacToFile then skips empty values.
		if(TextUtils.isEmpty(s_lastKnownMac) && m_wInf != null)
		{
			s_lastKnownMac = m_wInf.getMacAddress();
			saveMacToFile();
		}
		
		return s_lastKnownMac;
	}
	
	/**
	 * Read MAC from file if exist and well formed.
	 */
	private void updateLastKnownMac()
	{
		if(TextUtils.isEmpty(s_lastKnownMac))
		{
			loadMacFromFile();
		}
	}
	
	private void loadMacFromFile() 
	{
		// An existing file that fails isValidMac is deleted so the next saveMacToFile can write a
		// fresh one. A read error leaves line null, which also leads to deletion.
		if(WeFiWiFiMgr.s_macFile.exists())
		{
			FileInputStream		in = null;
			BufferedReader reader = null;
	    String line = null;
			try
			{
				in = new FileInputStream(WeFiWiFiMgr.s_macFile);
				InputStreamReader inputStreamReader = new InputStreamReader(in);
				reader = new BufferedReader(inputStreamReader);
				line = reader.readLine();
			} catch (Throwable e)
			{
				ErrorReportsMngr.errorReport(e, "Can't read file: " + WeFiWiFiMgr.s_macFile);
			}
			finally
			{
				try
				{
					if (in != null)
					{
						in.close();
					}
					if (reader != null)
					{
						reader.close();
					}
				}
				catch (IOException e)
				{
					LOG.e(e.toString());
				}
			}
		
			if(isValidMac(line))
			{
				s_lastKnownMac = line; 
			}
			else
			{
				WeFiWiFiMgr.s_macFile.delete();
			}
		}
	}
	
	/**
	 * A valid MAC is 17 characters long with 6 colon-separated parts.
	 */
	private boolean isValidMac(String line)
	{
	    boolean ans = false;

	    if(TextUtils.isEmpty(line))
	    	return ans;

	    // Example: "aa:bb:cc:dd:ee:ff" has 17 characters and splits into 6 tokens, so it passes,
	    // while a 17-character line with fewer colons fails. StringTokenizer skips empty tokens,
	    // so doubled colons also lower the count.
	    if(line.length() == 17)
	    {
		    StringTokenizer st = new StringTokenizer(line,":");
		    if(st.countTokens() == 6)
		    {
		    	ans = true;
		    }
		    else
		    {
		    	ans = false;
		    }
	    }

    	return ans;
	}
	
	private void saveMacToFile()
	{
		if(TextUtils.isEmpty(s_lastKnownMac))
		{
			return;
		}
		
		// An existing file is never overwritten; only a missing file, or one just deleted as
		// malformed, gets written. The bytes use the default charset and have no line break, which
		// readLine accepts.
		if(!WeFiWiFiMgr.s_macFile.exists())
		{
			OutputStream out = null;
			
			try
			{
				out = new FileOutputStream(WeFiWiFiMgr.s_macFile);
				byte[] mac = s_lastKnownMac.getBytes();
				out.write(mac);
			} catch (Throwable e)
			{
				ErrorReportsMngr.errorReport(e, "Can't write to file: " + WeFiWiFiMgr.s_macFile);
			}
			finally
			{
				try
				{
					if (out != null)
					{
						out.close();
					}
				}
				catch (IOException e)
				{
					LOG.e(e.toString());
				}
			}		
		}
	}
	
	public int getNetworkId()
	{
		// -1 is the network id reported when there is no WifiInfo.
		int retVal = m_wInf == null ? -1 : m_wInf.getNetworkId();
		LOG.d("WeFiWiFiData.getNetworkId: m_wInf",m_wInf == null ? "==null" : "!=null", ", retval=", m_wInf == null ? "-1" : String.valueOf(m_wInf.getNetworkId()));
		return retVal;
	}
	
	public int getRssi()
	{
		// -200 is the RSSI reported when there is no WifiInfo.
		return( m_wInf == null ? -200 : m_wInf.getRssi() );
	}
	
	public String getSSID()
	{
		return( m_wInf == null ? null : m_wInf.getSSID() );
	}
	
	public SupplicantState getSupplicantState()
	{
		return( m_wInf == null ? SupplicantState.UNINITIALIZED : m_wInf.getSupplicantState() );
	}
	
	@Override
	public NetworkInfo.DetailedState getDetailedState() 
	{
		// With no WifiInfo the state is DISCONNECTED; otherwise the platform maps the supplicant
		// state to a detailed state.
		return(m_wInf == null ? NetworkInfo.DetailedState.DISCONNECTED : WifiInfo.getDetailedStateOf(getSupplicantState()));
	}
	
	@Override
	public String toString()
	{
		return (m_wInf == null ? null : m_wInf.toString());
	}
}
