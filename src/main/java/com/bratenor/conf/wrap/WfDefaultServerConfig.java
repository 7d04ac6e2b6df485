package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.xcpt.WfException;

/**
 * Default server configuration
 */
class WfDefaultServerConfig implements WfDefaultServerConfigItf
{
	/**
	 * Factory
	 * 
	 * @param key default server key
	 */
	public static WfDefaultServerConfig Create(WfConfigKeyItf key)
	{
		WfDefaultServerConfig self = new WfDefaultServerConfig(key);
		return self;
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param key
	 */
	private WfDefaultServerConfig(WfConfigKeyItf key)
	{
		mKey = key;	
	}


	/**
	 * Get default server host
	 *  
	 * @return host name
	 * @throws WfException 
	 */
	@Override
	public String GetHost() throws WfException
	{
		final String defaultHost = "gateway.example";
		// Returns the configured host, or the default when no "host" value is stored.
		String defaultPath = WfConfigWrapper.GetSafeString(mKey, "host", defaultHost);
		return defaultPath;
	}

	/**
	 * Get default server path
	 *  
	 * @return path
	 * @throws WfException 
	 */
	@Override
	public String GetPath() throws WfException
	{
		final String defaultPath = "/remoting/HessianService";
		// Returns the configured path, or the default path when no "path" value is stored.
		String host = WfConfigWrapper.GetSafeString(mKey, "path", defaultPath);
		return host;
	}

	/**
	 * Get default server port number
	 *  
	 * @return port number
	 * @throws WfException 
	 */
	@Override
	public int GetPort() throws WfException
	{
		final int defaultPort = 80;
		// Falls back to port 80 when "port" is absent.
		int defaultPath = WfConfigWrapper.GetSafeInt32(mKey, "port", defaultPort);
		return defaultPath;
	}
	
	/**
	 * Open Configuration
	 */
	@Override
	public void Open() throws WfException
	{
		// Open and Close pass straight to the wrapped key with no guard against repeats.
		mKey.Open();
	}
	
	/**
	 * Close Config
	 */
	@Override
	public void Close()
	{
		mKey.Close();
	}
	
	private WfConfigKeyItf mKey;
}
