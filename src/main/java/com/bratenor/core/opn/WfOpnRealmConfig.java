/*
 * Keeps a per-realm wrong-credentials mark in the shared configuration tree, in the realms array
 * below /wefi/runtime/opn. Each public method opens the root key and the realms array through
 * OpenKeys, walks or edits the array's entries, and closes every key it opened in a finally block,
 * innermost first. Entries are matched on their id value, ignoring case. SetWrongCredentials adds
 * or drops entries, and GetWrongCredentialsRealmsList collects the ids whose mark is 1. One lazily
 * created instance reads the config from CoreFactory once.
 */
package com.bratenor.core.opn;

import com.bratenor.conf.WfConfigArrayItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.conf.WfConfigNameValueItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;
import java.util.HashMap;

public class WfOpnRealmConfig implements WfOpnRealmConfigItf
{
	private static final String module = "OpnRlmCfg";
	/**
	 * Created on the first GetInstance call without locking; the constructor also fills the static
	 * mConfig.
	 */
	private static WfOpnRealmConfig mInstance = null;
	private static WfConfigItf mConfig;
	
	public static WfOpnRealmConfig GetInstance()
	{
		if(mInstance == null)
		{
			mInstance = new WfOpnRealmConfig();
		}
		return mInstance;
	}
	private WfOpnRealmConfig()
    {
        mConfig = CoreFactory.GetConfig();
    }

    /**
     * Setting true sets wrong_creds to 1 on the realm's entry, creating the entry with its id when
     * none exists. Setting false removes the value and drops the entry if at most one value is
     * left. Throws when the keys cannot be opened.
     */
    public void SetWrongCredentials(String realmId, boolean wrongCreadentials) throws WfException
    {
        WfOpnRealmConfigKeys keys = OpenKeys();
        if(keys == null)
        {
            throw new WfException("realm config keys could not be opened");
        }
        WfConfigArrayItf realmsArray = keys.mRealmsArray;
        WfConfigKeyItf realmKey = null;
        
        try
        {
            // -1 when no entry has this id, which selects the add branch below or the early
            // return.
            int realmKeyIndex = FindIndexByRealmId(realmId, realmsArray);
            if(wrongCreadentials)
            {
                // creating a key based on optional realmKeyIndex (note that realmKeyIndex may be < 0)
	            if(realmKeyIndex >= 0)
	            {
                    realmKey = realmsArray.GetItem(realmKeyIndex);
	                realmKey.Open();
	            }
	            else
	            {
	                realmKey = realmsArray.AddItem();
	                realmKey.Open();
	                realmKey.SetString("id", realmId);
	            }
	            realmKey.SetInt32("wrong_creds", 1);
            }
            else
            {
                // removing value of an existing key
            	if(realmKeyIndex >= 0)
            	{
	                realmKey = realmsArray.GetItem(realmKeyIndex);
                    realmKey.Open();
                    realmKey.RemoveValue("wrong_creds");
                    
                    boolean shouldRemove;
                    ArrayList<WfConfigNameValueItf> values = realmKey.GetValues();
                    // A null value list or exactly one remaining value counts as an otherwise
                    // empty entry. E.g. an entry holding id and wrong_creds has one value left
                    // after the removal, so it is removed from the array.
                    if(values != null && values.size() != 1)
                    {
                        shouldRemove = false;
                    }
                    else
                    {
                        shouldRemove = true;
                    }
                    
                    // The item is closed and cleared before RemoveItem so the finally block does
                    // not close it again.
                    realmKey.Close();
                    realmKey = null;
                    
                    if(shouldRemove)
                    {
                        realmsArray.RemoveItem(realmKeyIndex);
                    }
                }
            	else
            	{
            		// The finally block still runs and closes the opened keys.
            		return; // nothing to change at all
            	}
            }
        }
        finally
        {
            Close(realmKey, keys);
        }
    }
    /**
     * Returns the ids as keys of a map with null values, used as a set. Returns null when the keys
     * or the realms array are missing, or when a config call fails.
     */
    public HashMap<WfStringAdapter, WfUnknownItf> GetWrongCredentialsRealmsList()
    {
    	WfConfigKeyItf 
    		realmKey = null;
    	WfOpnRealmConfigKeys 
    		keys = OpenKeys();
    	
        HashMap<WfStringAdapter, WfUnknownItf> realmIds = CreateRealmsHash();

        try
        {
        	WfConfigArrayItf realmsArray = (keys != null) ? keys.mRealmsArray : null;
            if( realmsArray == null )
			{
				throw new WfException("realms array missing");
            }
            
            for(int i=0, n=realmsArray.Size(); i<n; ++i)
            {
                realmKey = realmsArray.GetItem(i);
                if(realmKey == null)
                {
                	continue;
                }
                realmKey.Open();
                {
                	Integer wrongCredsInt = realmKey.GetInt32("wrong_creds");
                	boolean wrongCreds = false;
                	if(wrongCredsInt != null)
                	{
                		// Only the value 1 marks a realm; any other stored number is logged and
                		// treated as not marked.
                		if(wrongCredsInt == 1)
                		{
                			wrongCreds = true;
                		}
                		else
                		{
                            if(WfLog.mLevel >= 1)
                                WfLog.Err(module,"GetWrongCredentialsRealmsList: illegal value");
                		}
                	}

                    if(wrongCreds)
                    {
                        String id = realmKey.GetString("id");
                        WfStringAdapter idAdapter = WfStringAdapter.Create(id);
                        realmIds.put(idAdapter, null);
                    }
                }
                // Cleared after closing, so that the finally block, which closes realmKey if a
                // call above throws mid-entry, skips it.
                realmKey.Close();
                realmKey = null;
            }
        }
        catch (WfException e)
        {
            if(WfLog.mLevel >= 1)
                WfLog.Err(module,"GetWrongCredentialsRealmsList: " + e.getMessage());
            return null;
        }
        finally
        {
        	Close(realmKey, keys);
        }

        return realmIds;
    }
    /**
     * Scans the entries in order and returns the first index whose id matches ignoring case, or
     * -1.
     */
    private int FindIndexByRealmId(String realmId, WfConfigArrayItf realmsArray) throws WfException
    {
    	int index = -1;
    	WfConfigKeyItf realmKey = null;
    	
        try
        {
	        for(int i=0, n=realmsArray.Size(); i<n; ++i)
	        {
	            realmKey = realmsArray.GetItem(i);
	            if(realmKey == null)
	            {
	            	continue;
	            }
	            realmKey.Open();
	            {
        	        String id = realmKey.GetString("id");
	                if(id != null && id.equalsIgnoreCase(realmId))
	                {
	                    index = i;
	                    // On a match the loop exits with realmKey still open; the finally block
	                    // closes it.
	                    break;
	                }
	            }
	            realmKey.Close();
	            realmKey = null;
	        }
        }
        finally
        {
        	Close(realmKey);
        }
        return index;
    }
    /**
     * Returns a holder even when the root key or the realms array is missing, with null in that
     * slot. Returns null only when opening throws, after closing whatever had already opened.
     */
    private WfOpnRealmConfigKeys OpenKeys()
    {
    	WfConfigKeyItf 
    		rootKey = null;
    	WfConfigArrayItf 
    		realmsArray = null;
    	WfOpnRealmConfigKeys
    		keys = null;
    	String 
    		opnRoot = "/wefi/runtime" + "/" + "opn";
    	
        try
        {
        	rootKey = mConfig.GetItemByAbsolutePath( opnRoot );
            if(rootKey != null)
            {
            	rootKey.Open();
            	realmsArray = rootKey.GetSubArray("realms");
            }
            if(realmsArray != null)
            {
                realmsArray.Open();
            }

            keys = WfOpnRealmConfigKeys.Create(rootKey, realmsArray);
        }
        catch (WfException e)
        {
            // if opening failed, make sure we close all open keys
            Close(rootKey, realmsArray);
        }

        return keys;
    }
	private static void Close(WfConfigKeyItf realmKey, WfOpnRealmConfigKeys keys) 
	{
		// make sure to close in reverse order of opening
		Close(realmKey);
		Close(keys);
	}
	private static void Close(WfOpnRealmConfigKeys keys) 
	{
		// make sure to close in reverse order of opening
		if(keys != null)
		{
			Close(keys.mRootKey, keys.mRealmsArray);
		}
	}
	/**
	 * Array first, then root key, because the array was obtained from the already opened root key.
	 */
	private static void Close(WfConfigKeyItf rootKey, WfConfigArrayItf realmsArray) 
	{
		// make sure to close in reverse order of opening
		Close(realmsArray);
		Close(rootKey);
	}
	private static void Close(WfConfigKeyItf key) 
	{
		if(key != null)
		{
			key.Close();
		}
	}
	private static void Close(WfConfigArrayItf arr) 
	{
		if(arr != null)
		{
			arr.Close();
		}
	}
    private static HashMap<WfStringAdapter, WfUnknownItf> CreateRealmsHash()
    {
    	HashMap<WfStringAdapter, WfUnknownItf> hash = new HashMap<WfStringAdapter, WfUnknownItf>();
    	return hash;
    }
}
