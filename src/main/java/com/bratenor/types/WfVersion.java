package com.bratenor.types;

import com.bratenor.lang.WfUnknownItf;

/**
 * The version is made of four integer components, each kept modulo 10000,
 * packed into a single long and printed as a.b.c.d
 */
public class WfVersion implements WfUnknownItf
{
    /**
     * Components are packed in decimal, 4 digits each. Example: 1,2,3,4 gives 1000200030004. For
     * non-negative parts a larger long is always a later version.
     */
    public static WfVersion Create (int ver0, int ver1, int ver2, int ver3)
    {
        long version = ComputeWeFiVersion (ver0, ver1, ver2, ver3);
        WfVersion self = new WfVersion (version);
        return self;
    }

    public static WfVersion Create (WfVersion other)
    {
        long version = other.GetVersion ();
        WfVersion self = new WfVersion (version);
        return self;
    }

    public long GetVersion ()
	{
		return mVersion;
	}
    
    @Override
    /**
     * @return Version as a String, format: e.g. "1.2.3.4". Never returns null.
    */
    public String toString ()
    {
        // ver0 is not reduced modulo 10000, so a raw long from DebugOnly_CreateWefiVersion can
        // print a first component above 9999.
        long ver0 = (mVersion / 1000000000000L);
        long ver1 = (mVersion % 1000000000000L / 100000000L);
        long ver2 = (mVersion % 100000000L / 10000L);
        long ver3 = (mVersion % 10000L);

        StringBuilder sb = new StringBuilder ("");
        sb.append (ver0).append ('.').append (ver1).append ('.').append (ver2).append ('.').append (ver3);

        return sb.toString ();
    }

    private WfVersion (long version)
    {
        mVersion = version;
    }

    /**
     * For debugging only.
     * 
     * @param version Version components already packed into a single 'long' (not normalized)
     * @return A new instance of WfVersion holding the given value as is
     */
    public static WfVersion DebugOnly_CreateWefiVersion (long version)
    {
        WfVersion self = new WfVersion (version);
        
        return self;
    }

    private static long ComputeWeFiVersion (int ver0, int ver1, int ver2, int ver3)
    {
        // The modulo drops the high digits, e.g. 12345 is stored as 2345. The cast to long comes
        // before the multiply so the product does not overflow int.
        return (long)ver0 % 10000 * 1000000000000L +
            (long)ver1 % 10000 * 100000000L +
            (long)ver2 % 10000 * 10000L +
            (long)ver3 % 10000 * 1L;
    }

    private long mVersion;
}
