/*
 * Turns a canonical name string into a network type and its parts when CreateInterface builds the
 * object; the getters then only hand those back. Parse picks a part parser by the first path
 * segment, and ParseWifi, ParseGsm and ParseCdma report a bad part by throwing
 * IllegalArgumentException, which Parse turns into the text GetError returns. The type becomes a
 * known one only when its parser finished, so a name that failed reads as CANON_UNKNOWN with a
 * non-null error.
 */
package com.bratenor.net.canon;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

/**
 * Parses a canonical network name, matched without regard to case:
 * <ul>
 * <li>/WLAN/&lt;ssid&gt;/&lt;bssid&gt;[/...] for Wi-Fi, the BSSID as aa:bb:cc:dd:ee:ff; the BSSID
 * may be left out,</li>
 * <li>/3GPP/GSM/&lt;mcc&gt;/&lt;mnc&gt; for a GSM network,</li>
 * <li>/3GPP2/CDMA/&lt;sid&gt;/&lt;nid&gt; for a CDMA network.</li>
 * </ul>
 * Any part may be "*", which leaves it open. Parts after the last named one are ignored.
 */
public class WfCanonicalName implements WfCanonicalNameItf
{
	/**
	 * A part equal to this is left open, and its field stays null.
	 */
	private static final String WILDCARD = "*";

	public static WfCanonicalNameItf CreateInterface(String canonicalName)
	{
		WfCanonicalName self = new WfCanonicalName();
		self.Parse(canonicalName);
		return self;
	}

	private WfCanonicalName()
	{
	}

	private void Parse(String name)
	{
		mType = TCanonicalType.CANON_UNKNOWN;
		if (name == null || !name.startsWith("/"))
		{
			mError = "Canonical name must start with '/': " + name;
			return;
		}
		// The limit -1 keeps trailing empty parts, so "/3GPP/GSM/425/" splits into "3GPP", "GSM",
		// "425" and "", and the empty MNC then fails to parse instead of reading as open.
		String[] parts = name.substring(1).split("/", -1);
		// The first segment is upper-cased and the second compared ignoring case, so "/wlan/..."
		// and "/3gpp/gsm/..." are accepted too.
		String kind = parts[0].toUpperCase();
		try
		{
			// The length checks come before parts[1] is read, so "/3GPP" alone falls to the
			// unknown-type error.
			if (kind.equals("WLAN"))
				ParseWifi(parts);
			else if (kind.equals("3GPP") && parts.length >= 2 && parts[1].equalsIgnoreCase("GSM"))
				ParseGsm(parts);
			else if (kind.equals("3GPP2") && parts.length >= 2 && parts[1].equalsIgnoreCase("CDMA"))
				ParseCdma(parts);
			else
				mError = "Unknown canonical name type: " + name;
		}
		catch (IllegalArgumentException e)
		{
			mType = TCanonicalType.CANON_UNKNOWN;
			mError = "Bad canonical name " + name + ": " + e.getMessage();
		}
	}

	private void ParseWifi(String[] parts)
	{
		// An empty SSID part, as in "/WLAN//aa:bb:cc:dd:ee:ff", is refused; only "*" leaves the
		// SSID open.
		if (parts.length < 2 || parts[1].length() == 0)
			throw new IllegalArgumentException("no SSID");
		if (!parts[1].equals(WILDCARD))
			mSsid = Ssid.FromStringStrict(parts[1]);
		if (parts.length >= 3 && !parts[2].equals(WILDCARD))
		{
			mBssid = Bssid.FromString(parts[2]);
			if (mBssid == null)
				throw new IllegalArgumentException("bad BSSID " + parts[2]);
		}
		mType = TCanonicalType.CANON_WIFI;
	}

	private void ParseGsm(String[] parts)
	{
		// Missing trailing parts stay open: "/3GPP/GSM/425" gives MCC 425 and a null MNC.
		mMcc = IntPart(parts, 2, "MCC");
		mMnc = IntPart(parts, 3, "MNC");
		mType = TCanonicalType.CANON_3GPP_GSM;
	}

	private void ParseCdma(String[] parts)
	{
		mSid = IntPart(parts, 2, "SID");
		mNid = IntPart(parts, 3, "NID");
		mType = TCanonicalType.CANON_3GPP2_CDMA;
	}

	/** A missing or "*" part is open (null) */
	private static Integer IntPart(String[] parts, int index, String what)
	{
		if (parts.length <= index || parts[index].equals(WILDCARD))
			return null;
		try
		{
			return Integer.valueOf(Integer.parseInt(parts[index]));
		}
		catch (NumberFormatException e)
		{
			// Rethrown with the part's name and text, which Parse puts into the error, e.g. "bad
			// MNC x1".
			throw new IllegalArgumentException("bad " + what + " " + parts[index]);
		}
	}

	@Override
	public String GetError()
	{
		return mError;
	}

	@Override
	public TCanonicalType GetType()
	{
		return mType;
	}

	@Override
	public Ssid GetSsid()
	{
		return mSsid;
	}

	@Override
	public Bssid GetBssid()
	{
		return mBssid;
	}

	@Override
	public Integer GetMcc()
	{
		return mMcc;
	}

	@Override
	public Integer GetMnc()
	{
		return mMnc;
	}

	@Override
	public Integer GetSid()
	{
		return mSid;
	}

	@Override
	public Integer GetNid()
	{
		return mNid;
	}

	private String mError;
	private TCanonicalType mType;
	private Ssid mSsid;
	private Bssid mBssid;
	private Integer mMcc;
	private Integer mMnc;
	private Integer mSid;
	private Integer mNid;
}
