/*
 * Stores web sites used for verification as items of a wrapped configuration array, in two kinds:
 * home sites with a name, URL and body, and foreign sites with a name, URL and one header
 * name/value pair. The add methods append an item, open its key, write string fields and close the
 * key in finally; GetSite reads a key back through SiteFromKey, which tells the kinds apart by
 * whether a "body" field exists. Add, get and remove first check that the array is open, so Open
 * must be called before them.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigArrayItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.xcpt.WfException;

class WfVerificationSiteArray 
						implements
								WfVerificationSiteArrayItf 
{
	//===========================================================================================
	// WfVerificationSiteArray.ImplMembers
	//===========================================================================================
	private WfConfigArrayItf  					mConfigArray;
	
	/**
	 * Field names inside each item; the writers and SiteFromKey both use these constants, so the
	 * stored layout stays consistent.
	 */
	private static final String mName			= "name";
	private static final String mUrl			= "url";
	private static final String mBody			= "body";
	private static final String mHeaderName		= "header_name";
	private static final String mHeaderValue	= "header_value";
	
	//===========================================================================================
	// WfVerificationSiteArray.Construction
	//===========================================================================================
	public static WfVerificationSiteArray Create(
									WfConfigArrayItf  					configArray)
	{
		WfVerificationSiteArray				self;
		
		// No lookup tables are needed, so construction only stores the array.
		self = new WfVerificationSiteArray(configArray);
		return self;
	}
	//===========================================================================================
	// WfVerificationSiteArray.WfVerificationSiteArrayItf_Implementation
	//===========================================================================================
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfVerificationSiteArrayItf#AddForeignSite(int, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void AddForeignSite(
							int										index,
							String									name, 
							String									url, 
							String									headerName,
							String									headerValue) 
																	throws WfException 
	{
		WfConfigKeyItf								siteKey = null;
	 	
		if (mConfigArray.IsOpen() == false)
			throw new WfException("Verification array is not open (Foreign Site)");
		
		try
		{
			// Foreign items get no "body" field, which is what SiteFromKey uses to read them back
			// as foreign.
			siteKey = mConfigArray.AddItem();
			siteKey.Open();
			siteKey.SetString(mName,  name);
			siteKey.SetString(mUrl,  url);
			siteKey.SetString(mHeaderName, headerName);
			siteKey.SetString(mHeaderValue, headerValue);
		}
		catch(WfException x)
		{
			// Any failure is rethrown with a prefixed message carrying the original exception's
			// text.
			throw new WfException("Failed to add Foreign Site: " + x.toString());
		}
		finally
		{
			if (siteKey != null)
				siteKey.Close();
		}
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfVerificationSiteArrayItf#AddHomeSite(int, java.lang.String, java.lang.String, byte[], int)
	 */
	public void AddHomeSite(
							int									index, 
							String								name, 
							String								url, 
							byte[]								body,
							int									bodyLength) 
																		throws WfException 
	{
		StringBuilder				sb;
		String						bodyAsString;
		int							ix;
		WfConfigKeyItf				siteKey = null;
	
		if (mConfigArray.IsOpen() == false)
			throw new WfException("Verification array is not open (Home Site)");
		
		// convert body to string
		sb = new StringBuilder("");
		// Each byte becomes one char by sign extension: byte 0x41 becomes 'A', byte -56 (0xC8)
		// becomes char 0xFFC8. SiteFromKey casts back to byte, restoring 0xC8, so every byte value
		// survives the round trip. Only the first bodyLength bytes are copied, and a bodyLength
		// above body.length throws ArrayIndexOutOfBoundsException.
		for(ix=0; ix < bodyLength; ++ix)
			sb.append((char) body[ix]);
		bodyAsString = sb.toString();
		
		try
		{
			siteKey = mConfigArray.AddItem();
			siteKey.Open();
			siteKey.SetString(mName,  name);
			siteKey.SetString(mUrl,  url);
			// With bodyLength 0 the stored body is the empty string, which SiteFromKey later
			// rejects as an empty body.
			siteKey.SetString(mBody, bodyAsString);
		}
		catch(WfException x)
		{
			throw new WfException("Failed to add Foreign Site: " + x.toString());
		}
		finally
		{
			if (siteKey != null)
				siteKey.Close();
		}
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfVerificationSiteArrayItf#Close()
	 */
	public void Close() 
	{
		mConfigArray.Close();
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfVerificationSiteArrayItf#GetSite(int)
	 */
	public WfVerificationSiteItf GetSite(
							int									index) 
																		throws WfException 
	{
		WfConfigKeyItf								siteKey = null;
		WfVerificationSiteItf						site;
		
		if (mConfigArray.IsOpen() == false)
			throw new WfException("Verification array is not open (GetSite)");
		
		try
		{
			siteKey = mConfigArray.GetItem(index);
			siteKey.Open();

			// Errors from GetItem, Open or SiteFromKey reach the caller unchanged, after the key
			// is closed.
			site = SiteFromKey(siteKey);
		}
		finally
		{
			if (siteKey != null)
				siteKey.Close();
		}
		return site;
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfVerificationSiteArrayItf#IsOpen()
	 */
	public boolean IsOpen() 
	{
		return  mConfigArray.IsOpen();
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfVerificationSiteArrayItf#Open()
	 */
	public void Open() throws WfException 
	{
		mConfigArray.Open();
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfVerificationSiteArrayItf#RemoveAll()
	 */
	public void RemoveAll() throws WfException 
	{
		if (mConfigArray.IsOpen() == false)
			throw new WfException("Verification array is not open (RemoveAll)");

		mConfigArray.RemoveAll();
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfVerificationSiteArrayItf#RemoveSite(int)
	 */
	public void RemoveSite(
							int									index) 
																		throws WfException 
	{
		if (mConfigArray.IsOpen() == false)
			throw new WfException("Verification array is not open (RemoveSite)");

		
		// The index goes to the wrapped array as is; its range handling decides what a bad index
		// does.
		mConfigArray.RemoveItem(index);
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfVerificationSiteArrayItf#Size()
	 */
	public int Size() 
	{
		return mConfigArray.Size();
	}
	//===========================================================================================
	// WfVerificationSiteArray.Aux
	//===========================================================================================
	private WfVerificationSiteArray(
							WfConfigArrayItf  						configArray)
	{
		mConfigArray = configArray;
	}
	private static WfVerificationSiteItf SiteFromKey(
							  					WfConfigKeyItf		siteKey)
															throws WfException
	{
		WfVerificationSite						site;
		String									url;
		String									name;
		String									bodyStr;
		String									hdrName;
		String									hdrValue;
		byte[]									body;
		int										ix;
		int										len;
		
		// Missing fields come back as null; a null "body" is what selects the foreign branch
		// below.
		name     = siteKey.GetString(mName);
		url      = siteKey.GetString(mUrl); 
		bodyStr  = siteKey.GetString(mBody);
		hdrName  = siteKey.GetString(mHeaderName);
		hdrValue = siteKey.GetString(mHeaderValue);
		
		// Name and URL are required for both kinds; null or empty values throw.
		VerifyNotEmpty(name, "Ver site has no name");
		VerifyNotEmpty(url, "Ver site has no url");
		
		if (bodyStr == null) 
		{
			// A foreign site needs both header fields non-empty.
			VerifyNotEmpty(hdrName, "Ver site has no body and no header name");
			VerifyNotEmpty(hdrValue, "Ver site has no body and no header value");
			
			// foreign
			site = WfVerificationSite.CreateForeign(name, url, hdrName, hdrValue);
		}
		else
		{
			// A body that is present but empty is rejected rather than read as a foreign site.
			VerifyNotEmpty(bodyStr, "Ver site has and empty body");
			
			// home
			len = bodyStr.length();
			// Each char is narrowed back to a byte, keeping its low 8 bits, and len is passed on
			// as the body length.
			body = new byte[len]; 
			for(ix = 0; ix < len; ++ix)
				body[ix] = (byte) bodyStr.charAt(ix);
			site = WfVerificationSite.CreateHome(name, url, body,  len);
		}
		return site;
	}
	private static void VerifyNotEmpty(
							String								str,
							String								errMsg)
													throws WfException
	{
		// Treats null and the empty string alike, so a field written as "" fails the same way as a
		// missing one.
		if (str == null  ||  str.length() == 0)
			throw new WfException(errMsg);
			
	}
}
