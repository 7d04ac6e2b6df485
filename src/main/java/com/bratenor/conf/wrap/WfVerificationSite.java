/*
 * Holds one site in one of two forms, chosen by the factory used: CreateHome fills the expected
 * body, and CreateForeign fills the expected header name and value. Whether mBody is null is the
 * only thing that tells the two forms apart.
 */
package com.bratenor.conf.wrap;

/**
 * A verification site as read from the configuration or received from the server.
 */
public class WfVerificationSite implements WfVerificationSiteItf
{
	/**
	 * The first bodyLength bytes of body are copied.
	 */
	public static WfVerificationSite CreateHome(String name, String url, byte[] body, int bodyLength)
	{
		WfVerificationSite self = new WfVerificationSite(name, url);
		// A bodyLength greater than body.length makes arraycopy throw. A length of 0 gives an
		// empty but non-null body, so the site still counts as a home site.
		self.mBody = new byte[bodyLength];
		System.arraycopy(body, 0, self.mBody, 0, bodyLength);
		return self;
	}

	public static WfVerificationSite CreateForeign(String name, String url, String headerName, String headerValue)
	{
		WfVerificationSite self = new WfVerificationSite(name, url);
		self.mHeaderName = headerName;
		self.mHeaderValue = headerValue;
		return self;
	}

	@Override
	public String GetName()
	{
		return mName;
	}

	@Override
	public String GetUrl()
	{
		return mUrl;
	}

	@Override
	public boolean IsHomeSite()
	{
		// Decided only by whether the body is null, so a home site with an empty body still counts
		// as home.
		return mBody != null;
	}

	@Override
	public byte[] GetExpectedBody()
	{
		// Returns the stored array itself, so a change to it changes the site.
		return mBody;
	}

	@Override
	public int GetExpectedBodyLength()
	{
		// A length of 0 is also what a home site with an empty body reports; IsHomeSite is what
		// tells the two cases apart.
		return (mBody == null) ? 0 : mBody.length;
	}

	@Override
	public String GetExpectedHeaderName()
	{
		return mHeaderName;
	}

	@Override
	public String GetExpectedHeaderValue()
	{
		return mHeaderValue;
	}

	private WfVerificationSite(String name, String url)
	{
		mName = name;
		mUrl = url;
	}

	private String mName;
	private String mUrl;
	private byte[] mBody;
	private String mHeaderName;
	private String mHeaderValue;
}
