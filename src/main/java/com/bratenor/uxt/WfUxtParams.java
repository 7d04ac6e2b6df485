/*
 * Holds upload settings: two enable flags that must both be on, size, age and interval limits, a
 * cell flag, and the upload server's host, port and path. Setting host, port or path to a
 * different value raises a changed flag. A caller can poll that flag with UploadServerChanged and
 * then clear it with MarkUploadServerUnchanged after acting on it.
 */
package com.bratenor.uxt;

//including network related params
public class WfUxtParams implements WfUxtParamsItf
{
	public static WfUxtParams Create()
	{
		WfUxtParams self=new WfUxtParams();
		return self;
	}
	
	private WfUxtParams()
	{
		// EnabledByServer is true by default
		mEnabledByServer = true;

		// mEnabledLocally is true by default as well,
		// so Enabled() is true by default
		mEnabledLocally = true;

		mMaxSize = -1; // Undefined init value
		mMaxAgeHours = -1;
		mInterval = 60;

		mHost = null;
		mPort = 0;
		mPath = null;
		// Starts raised, so the first poll reports a change even before any server is set.
		mServerChanged = true;
	}

	//public
	public boolean Enabled()
	{ 
		return EnabledByServer() && EnabledLocally();
	} 
	
	public boolean EnabledByServer() 
	{ 
		return mEnabledByServer;
	}
	
	public void SetEnabledByServer(boolean on) 
	{ 
		mEnabledByServer = on;
	} 
	
    public boolean EnabledLocally()
	{ 
		return mEnabledLocally;
	}
	
	public void SetEnabledLocally(boolean on) 
	{ 
		mEnabledLocally = on; 
	}
	
	public int  GetMaxSize()
	{ 
		return mMaxSize;
	}

	public void SetMaxSize(int val) 
	{ 
		mMaxSize = val;
	}
	
	public int  GetMaxAgeHours()
	{ 
		return mMaxAgeHours;
	}
	
	public void SetMaxAgeHours(int val) 
	{
		mMaxAgeHours = val;
	}
	
	/**
	 * Not set in the constructor, so it reads false until SetUseCell is called.
	 */
	public boolean UseCell()
	{ 
		return mUseCell;
	} 
	
	public void SetUseCell(boolean on) 
	{
		mUseCell = on;
	}
	
	public int  GetInterval()
	{
		return mInterval;
	}
	
	public void SetInterval(int val) 
	{
		mInterval = val;
	}

	public String GetHost()
	{ 
		return mHost;
	} 
	
	public void SetHost(String host) 
	{ 
	    // The comparison is null-safe, so replacing null with null leaves the flag alone, while
	    // null against any string raises it.
	    if (!Same(mHost, host))
	    {
	        mServerChanged = true; 
	    }
	    mHost = host;
	}
	
	public int  GetPort()
	{ 
		return mPort; 
    }
	
	public void SetPort(int port) 
	{
	    if (mPort != port)
	    {
	    	mServerChanged = true;
	    }
	    mPort = port;
	}
	
	public String GetPath()
	{
		return mPath;
    }
	
	public void SetPath(String path) 
	{
	    if (!Same(mPath,path)) 
	    {
	    	mServerChanged = true;
	    }
	    mPath = path;
	}
	
	public boolean UploadServerChanged()
	{
		return mServerChanged;
	}
	
	public void  MarkUploadServerUnchanged()
	{
		// Clears only the flag; a later setter call with a different value raises it again.
		mServerChanged = false;
	}
	//private
	private static boolean Same(String s1, String s2) 
	{
	    boolean res;
		if(s1 == null) 
		{
			res = (s2==null);
		}
		else 
		{
			// Two non-null strings compare by content, so an equal but distinct string counts as
			// unchanged.
			res = (s2!=null) ? s1.equals(s2) : false;
		}
		return res;
	}

	//data
	private boolean mUseCell;
	private boolean mEnabledByServer;
	private boolean mEnabledLocally;
	private int  mMaxSize;
	private int  mMaxAgeHours;
	private int  mInterval;

	private String mHost;
	private int  mPort;
	private String mPath;

	private boolean mServerChanged;
};
