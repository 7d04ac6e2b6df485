/*
 * Reads a WISPr gateway XML block out of an HTTP response body and keeps its fields as strings.
 * Create wraps the body and builds the shared entity table. Decode then finds the root tag, stores
 * its offset, and pulls each child value out by plain string search from that offset, not with an
 * XML parser. URLs are entity-decoded, location fields lose their CDATA wrappers, and a network ID
 * is cut from the access location. Getters turn numeric fields into ints (0 when unparsable) and
 * most empty string fields into WfStringUtils.NullString().
 */
package com.bratenor.dtct.wispr;

import com.bratenor.dtct.WfStringPair;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;

import java.util.ArrayList;

/**
 * WISPr XML parser class
 */
public class WfWisprDecoder implements WfUnknownItf
{
	private static final String	module						= "SvcDtct";

	// HTTP packet is parsed and stored as internal parameters. Here are the parameter name strings:
	private static final String	emptyString					= "";

	private static final String	xmlCdataStart				= "<![CDATA[";
	private static final String	xmlCdataEnd					= "]]>";

	/**
	 * Alternative CDATA delimiters that ExtractCdata also accepts: the start lacks the leading
	 * "<![" form and the end lacks the closing ">".
	 */
	private static final String	xmlCoovaCdataStart			= "CDATA[[";
	private static final String	xmlCoovaCdataEnd			= "]]";

	/**
	 * Access-location keys that ExtractNetworkIdFromAccessLocation searches in this order, each
	 * search starting where the previous key was found.
	 */
	private static final String	wisprLocationIdIsocc		= "isocc=";
	private static final String	wisprLocationIdCc			= ",cc=";
	private static final String	wisprLocationIdAc			= ",ac=";
	private static final String	wisprLocationIdNetwork		= ",network=";

	private static final String	xmlWisprRootTag				= "WISPAccessGatewayParam";
	private static final String	xmlWisprMessageTypeTag		= "MessageType";
	private static final String	xmlWisprResponseCodeTag		= "ResponseCode";
	private static final String	xmlWisprVersionHighTag		= "VersionHigh";
	private static final String	xmlWisprVersionLowTag		= "VersionLow";
	private static final String	xmlWisprLocationNameTag		= "LocationName";
	private static final String	xmlWisprLoginUrlTag			= "LoginURL";
	private static final String	xmlWisprDelayTag			= "Delay";
	private static final String	xmlWisprLogoffUrlTag		= "LogoffURL";
	private static final String	xmlWisprLoginResultsUrlTag	= "LoginResultsURL";
	private static final String	xmlWisprAbortLoginUrlTag	= "AbortLoginURL";
	private static final String	xmlWisprReplyMessageTag		= "ReplyMessage";
	private static final String	xmlWisprAccessLocationTag	= "AccessLocation";

	private static final String	xmlWisprVersion1			= "1.0";

	private static final String	xmlWispr1AuthenticationPollReplyTag	= "AuthenticationPollReply";
	private static final String	xmlWispr1AccessProcedureTag			= "AccessProcedure";

	/**
	 * When the VersionHigh tag is absent, this ResponseCode makes Decode set both versions to
	 * "1.0".
	 */
	private static final String	xmlWispr1ResponseCodeAuthenticationPending = "201";
	
	/**
	 * Entity-to-character pairs, built once by Construct on the first Create and shared by every
	 * instance; DecodeXmlEncodedUrl applies them in list order.
	 */
	private static ArrayList<WfStringPair> mXmlSpecialCharacters = null;

	/**
	 * Construct must run before Decode, because DecodeXmlEncodedUrl reads the shared table that
	 * Construct fills.
	 */
	public static WfWisprDecoder Create(String aHttpBody)
	{
		WfWisprDecoder wispr = new WfWisprDecoder(aHttpBody);
		Construct();
		return wispr;
	}

	private WfWisprDecoder(String aHttpBody)
	{
		mHttpBody = aHttpBody;
	}

	private static void Construct()
	{
		if (mXmlSpecialCharacters == null)
		{
			mXmlSpecialCharacters = new ArrayList<WfStringPair>();
			mXmlSpecialCharacters.add(WfStringPair.Create("&gt;", ">"));
			mXmlSpecialCharacters.add(WfStringPair.Create("&lt;", "<"));
			mXmlSpecialCharacters.add(WfStringPair.Create("&quot;", "\""));
			mXmlSpecialCharacters.add(WfStringPair.Create("&apos;", "'"));
			// Kept last so a double-escaped "&amp;gt;" decodes to "&gt;" and not on to ">".
			mXmlSpecialCharacters.add(WfStringPair.Create("&amp;", "&"));

		}
	}

	// HTTP response body
	private String	mHttpBody;

	/**
	 * Cleared at the start of each Decode and set only when it succeeds; both version checks
	 * return false while it is false.
	 */
	private boolean	mIsDecoded;

	// parameters
	private String	mLoginUrl;
	private String	mLogoffUrl;
	private String	mLoginResultsUrl;
	private String	mAbortLoginUrl;
	private String	mReplyMessage;
	private String	mVersionHigh;
	private String	mVersionLow;
	private String	mAccessLocation;
	private String	mLocationName;
	private String	mNetworkId;
	private String	mMessageType;
	private String	mResponseCode;
	private String	mDelay;

	/**
	 * Offset of the root tag, set by IsWispr; ParameterValue starts every search here, so tags
	 * before the root tag are ignored.
	 */
	private int		mSearchIndex;

	public boolean IsDecoded()
	{
		return mIsDecoded;
	}

	public boolean IsVersion1Only()
	{
		// True only when VersionHigh is exactly "1.0", which Decode also stores when the
		// VersionHigh tag is absent.
		return mIsDecoded && Found(mVersionHigh) && mVersionHigh.equals(xmlWisprVersion1);
	}
	
	public boolean IsVersion1Supported()
	{
		// Checks VersionLow, so a gateway announcing VersionLow "1.0" and VersionHigh "2.0" still
		// returns true.
		return mIsDecoded && Found(mVersionLow) && mVersionLow.equals(xmlWisprVersion1);
	}

	private boolean IsWispr()
	{
		boolean isWispr = false;
		if (Found(mHttpBody))
		{
			// Stores the offset even when the result is false; a missing tag gives -1 and so
			// false.
			mSearchIndex = mHttpBody.indexOf(xmlWisprRootTag, 0); // get root tag index
			isWispr = (mSearchIndex > 0); // root tag found
		}
		return isWispr;
	}

	private static boolean Found(String aParameter)
	{
		return (aParameter != null && aParameter.length() > 0);
	}

	private static String NonEmptyStringOrNull(String aParameter)
	{
		return (!Found(aParameter) ?
				WfStringUtils.NullString() : aParameter);
	}

	/**
	 * Decodes XML encoded characters to regular.
	 * @param aUrl XML encoded URL
	 * @return URL with regular characters
	 */
	private static String DecodeXmlEncodedUrl(String aUrl)
	{
		// Each entity is replaced everywhere before the next one is tried; e.g. "a?x=1&amp;y=2"
		// becomes "a?x=1&y=2", and "&lt;b&gt;" becomes "<b>" after the "&gt;" and "&lt;" passes.
		StringBuilder url = new StringBuilder(aUrl);
		for (int index = 0; index < mXmlSpecialCharacters.size(); index++)
		{
			WfStringPair item = mXmlSpecialCharacters.get(index);
			String xmlSpecialCharacter = item.String1();
			String normalCharacter = item.String12();
			int charactersInRow = 0;
			// The search resumes at the replacement point, since the replacement is shorter and
			// another match may follow it directly.
			while ((charactersInRow = url.indexOf(xmlSpecialCharacter, charactersInRow)) != -1)
			{
				url.replace(charactersInRow, charactersInRow + xmlSpecialCharacter.length(), normalCharacter);
			}
		}
		return url.toString();
	}

	/**
	 * Extracts CDATA string from given string
	 * @param aCdata String with optional CDATA tags
	 * @return String with CDATA tags removed
	 */
	private String ExtractCdata(String aCdata)
	{
		// Input is trimmed first, so whitespace around the markers is allowed; text without a
		// known start marker comes back trimmed but otherwise unchanged. E.g. "<![CDATA[Cafe]]>"
		// and "CDATA[[Cafe]]" both give "Cafe".
		String result = WfStringUtils.NullString();
		if (aCdata != null)
		{
			String cdata = aCdata.trim();
			int start = -1;
			int end = -1;
			
			if (cdata.indexOf(xmlCdataStart, 0) == 0)
			{
				start = xmlCdataStart.length();
				end = cdata.indexOf(xmlCdataEnd, start);
			}
			else if (cdata.indexOf(xmlCoovaCdataStart, 0) == 0) // special case designed for Coova
			{
				start = xmlCoovaCdataStart.length();
				end = cdata.indexOf(xmlCoovaCdataEnd, start);
			}
			else 
			{
				result = cdata;
			}
			
			// start stays -1 only in the no-marker branch, where result is already set.
			if (start != -1)
			{
				if (end != -1)
				{
					result = cdata.substring(start, end);
				}
				else // end tag missing, using all the rest of string after start tag
				{
					// Without an end marker, everything after the start marker is kept; e.g.
					// "<![CDATA[abc" gives "abc" and logs a warning at level 2 or above.
					result = cdata.substring(start);
					if (WfLog.mLevel >= 2)
						WfLog.Warn(module, new StringBuilder("CDATA end tag missing: ").append(aCdata));
				}
			}
		}
		return result;
	}

	/**
	 * WISPr 2: Parses access location and returns network ID part.
	 * Supported network ID location: isocc=,cc=,ac=,network=<network id>
	 * @param aAccessLocation location ID
	 * @return network ID part
	 */
	private String ExtractNetworkIdFromAccessLocation(String aAccessLocation)
	{
		int index = 0;
		String networkId = WfStringUtils.NullString();
		if (aAccessLocation != null)
		{
			networkId = aAccessLocation; // assuming failure in case it doesn't recognize the format, and returning
											// unchanged
			if ((index = aAccessLocation.indexOf(wisprLocationIdIsocc, index)) != -1)
			{
				if ((index = aAccessLocation.indexOf(wisprLocationIdCc, index)) != -1)
				{
					if ((index = aAccessLocation.indexOf(wisprLocationIdAc, index)) != -1)
					{
						if ((index = aAccessLocation.indexOf(wisprLocationIdNetwork, index)) != -1)
						{
							index += wisprLocationIdNetwork.length();
							networkId = aAccessLocation.substring(index);
						}
					}
				}
			}
		}
		return networkId;
	}

	/**
	 * Decodes WISPr parameters from the HTTP body
	 * @return true if succeeded, false otherwise
	 */
	public boolean Decode()
	{
		// Cleared first so that a body lacking the root tag or the required fields reports false.
		mIsDecoded = false;

		if (IsWispr())
		{
			// MessageType and ResponseCode must both be non-empty; if MessageType is empty,
			// ResponseCode is not read and keeps its earlier value.
			if (Found(mMessageType = ParameterValue(xmlWisprMessageTypeTag)) &&
				Found(mResponseCode = ParameterValue(xmlWisprResponseCodeTag)))
			{
				if (WfLog.mLevel >= 4)
					WfLog.Debug(module, new StringBuilder("WISPr: MessageType=").append(WfWisprValues.MessageType(GetMessageType())).append(",ResponseCode=").append(WfWisprValues.ResponseCode(GetResponseCode())));

				// The versions are held in locals so the fields change only when VersionHigh is
				// present, or in the fallback branches below.
				String versionHigh = ParameterValue(xmlWisprVersionHighTag);
				String versionLow = ParameterValue(xmlWisprVersionLowTag);

				mReplyMessage = ParameterValue(xmlWisprReplyMessageTag);
				mDelay = ParameterValue(xmlWisprDelayTag);
				mAccessLocation = ExtractCdata(ParameterValue(xmlWisprAccessLocationTag));
				mLocationName = ExtractCdata(ParameterValue(xmlWisprLocationNameTag));
				mNetworkId = ExtractNetworkIdFromAccessLocation(mAccessLocation);
				// ParameterValue never returns null, so an absent URL decodes to "", which the
				// getters pass through NonEmptyStringOrNull.
				mLoginUrl = DecodeXmlEncodedUrl(ParameterValue(xmlWisprLoginUrlTag));
				mLogoffUrl = DecodeXmlEncodedUrl(ParameterValue(xmlWisprLogoffUrlTag));
				mLoginResultsUrl = DecodeXmlEncodedUrl(ParameterValue(xmlWisprLoginResultsUrlTag));
				mAbortLoginUrl = DecodeXmlEncodedUrl(ParameterValue(xmlWisprAbortLoginUrlTag));

				if (Found(versionHigh))
				{
					this.mVersionHigh = versionHigh;
					this.mVersionLow = versionLow;
				}
				else
				{
					// With no VersionHigh tag and no version stored before, both versions default
					// to "1.0".
					if (!Found(mVersionHigh))
					{
						this.mVersionHigh = xmlWisprVersion1;
						this.mVersionLow = xmlWisprVersion1;
					}

					// Finding out if NAS knows only WISPr 1.0.
					if (mResponseCode.equals(xmlWispr1ResponseCodeAuthenticationPending) ||
						// versionHigh and versionLow tags are missing
						Found(ParameterValue(xmlWispr1AuthenticationPollReplyTag)) || 
						Found(ParameterValue(xmlWispr1AccessProcedureTag)) )
					{
						this.mVersionHigh = xmlWisprVersion1;
						this.mVersionLow = xmlWisprVersion1;
					}
				}

				this.mIsDecoded = true;
			}
		}
		return mIsDecoded;
	}

	/**
	 * Returns WISPr parameter value 
	 * @param aNameTag tag to search for
	 * @return value or empty string if not found
	 */
	private String ParameterValue(String aNameTag)
	{
		// Returns "" when the start tag is missing, the end tag is missing, or the value is empty.
		// E.g. "<Delay>5</Delay>" gives "5" and "<Delay></Delay>" gives "". Only the exact form
		// "<Name>" matches, so a start tag with attributes is not found.
		String value = emptyString;
		String startTag = "<" + aNameTag + ">";
		String endTag = "</" + aNameTag + ">";

		int valueIndex = mHttpBody.indexOf(startTag, mSearchIndex);
		if (valueIndex > mSearchIndex) // value begins after start tag
		{
			valueIndex += startTag.length();

			// The first closing tag after the value start ends the value.
			int endIndex = mHttpBody.indexOf(endTag, valueIndex);
			if (endIndex > valueIndex) // value ends before end tag
				value = mHttpBody.substring(valueIndex, endIndex);
		}
		return value;
	}

	private int ValidStringIntValueOrZero(String aString)
	{
		// Null, non-numeric text and values outside the int range all give 0, as do fields left
		// unset because Decode never succeeded.
		int result = 0;
		try
		{
			result = Integer.parseInt(aString);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	public int GetMessageType()
	{
		return ValidStringIntValueOrZero(this.mMessageType);
	}

	public int GetResponseCode()
	{
		return ValidStringIntValueOrZero(this.mResponseCode);
	}

	public int GetDelay()
	{
		return ValidStringIntValueOrZero(this.mDelay);
	}

	public String GetLoginUrl()
	{
		return NonEmptyStringOrNull(this.mLoginUrl);
	}

	public String GetLogoffUrl()
	{
		return NonEmptyStringOrNull(this.mLogoffUrl);
	}

	public String GetAccessLocation()
	{
		return NonEmptyStringOrNull(this.mAccessLocation);
	}

	public String GetLocationName()
	{
		return NonEmptyStringOrNull(this.mLocationName);
	}
	
	/**
	 * Unlike the other string getters, returns the field directly, so it is null before a
	 * successful Decode.
	 */
	public String GetNetworkId()
	{
		return this.mNetworkId;
	}

	public String GetLoginResultsUrl()
	{
		return NonEmptyStringOrNull(this.mLoginResultsUrl);
	}

	public String GetAbortLoginUrl()
	{
		return NonEmptyStringOrNull(this.mAbortLoginUrl);
	}

	public String GetReplyMessage()
	{
		return NonEmptyStringOrNull(this.mReplyMessage);
	}

	public String GetVersionHigh()
	{
		// After a successful Decode, VersionHigh is never empty: it holds either the tag's value
		// or "1.0".
		return NonEmptyStringOrNull(this.mVersionHigh);
	}

	public String GetVersionLow()
	{
		return NonEmptyStringOrNull(this.mVersionLow);
	}
}
