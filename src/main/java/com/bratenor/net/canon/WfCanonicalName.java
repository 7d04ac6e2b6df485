package com.bratenor.net.canon;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

/**
 * Parses canonical network names:
 * <ul>
 * <li>"wifi/BSSID/SSID": a Wi-Fi network, BSSID as aa:bb:cc:dd:ee:ff; the SSID is the rest of the
 * name, so it may hold '/'</li>
 * <li>"3gpp/MCC/MNC": a GSM/UMTS/LTE operator</li>
 * <li>"3gpp2/SID/NID": a CDMA operator</li>
 * </ul>
 * Any part may be "*", which leaves it open.
 */
public class WfCanonicalName implements WfCanonicalNameItf
{
    private static final String WILDCARD = "*";

    private String mError;
    private TCanonicalType mType;
    private Ssid mSsid;
    private Bssid mBssid;
    private Integer mFirst;
    private Integer mSecond;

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
        String[] parts = (name == null) ? new String[0] : name.split("/", 3);
        if (parts.length != 3)
        {
            mError = "Canonical name must have 3 parts: " + name;
            return;
        }
        String scheme = parts[0].toLowerCase();
        try
        {
            if (scheme.equals("wifi"))
            {
                mType = TCanonicalType.CANON_WIFI;
                if (!WILDCARD.equals(parts[1]))
                {
                    mBssid = Bssid.FromString(parts[1]);
                    if (mBssid == null)
                        throw new IllegalArgumentException("bad BSSID \"" + parts[1] + "\"");
                }
                if (!WILDCARD.equals(parts[2]))
                {
                    if (parts[2].length() == 0)
                        throw new IllegalArgumentException("empty SSID");
                    mSsid = Ssid.FromStringStrict(parts[2]);
                }
            }
            else if (scheme.equals("3gpp") || scheme.equals("3gpp2"))
            {
                mType = scheme.equals("3gpp") ? TCanonicalType.CANON_3GPP_GSM : TCanonicalType.CANON_3GPP2_CDMA;
                mFirst = ParseNumber(parts[1]);
                mSecond = ParseNumber(parts[2]);
            }
            else
            {
                mError = "Unknown canonical name type \"" + parts[0] + "\"";
            }
        }
        catch (IllegalArgumentException e)
        {
            mError = "Bad canonical name \"" + name + "\": " + e.getMessage();
        }
        if (mError != null)
        {
            mType = null;
            mSsid = null;
            mBssid = null;
            mFirst = null;
            mSecond = null;
        }
    }

    private static Integer ParseNumber(String part)
    {
        if (WILDCARD.equals(part))
            return null;
        int n = Integer.parseInt(part);
        if (n < 0)
            throw new IllegalArgumentException("negative number " + n);
        return n;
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
        return mType == TCanonicalType.CANON_3GPP_GSM ? mFirst : null;
    }

    @Override
    public Integer GetMnc()
    {
        return mType == TCanonicalType.CANON_3GPP_GSM ? mSecond : null;
    }

    @Override
    public Integer GetSid()
    {
        return mType == TCanonicalType.CANON_3GPP2_CDMA ? mFirst : null;
    }

    @Override
    public Integer GetNid()
    {
        return mType == TCanonicalType.CANON_3GPP2_CDMA ? mSecond : null;
    }
}
