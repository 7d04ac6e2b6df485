/*
 * Holds a six-byte BSSID, compares it, and converts it to and from hex text. The constructors and
 * Set accept only six bytes, while Copy, Duplicate and the copy constructor go through DoCopy,
 * which writes into an array that already exists. FromString and FromStringNoSep parse text
 * through ParseByte and return null for any input they reject. equals and hashCode work on the
 * signed bytes, and Compare reads them as unsigned.
 */
package com.bratenor.types;

import com.bratenor.lang.WfUnknownItf;

import java.io.Serializable;

public class Bssid implements WfUnknownItf, Serializable 
{
    private static final long serialVersionUID = 1L;

    /**
     * Value returns this array itself, so writes through it change the BSSID.
     */
    protected byte   []mValue ;
    protected int mLength ;
    
    public Bssid()
    {
        mLength = 6 ;
        mValue = new byte[mLength] ;
        for(int i = 0 ; i <  mLength ; i++)
        {
            mValue[i] = 0 ;
        }
    }
    
    /**
     * mLength is set before Set checks; Set throws IllegalArgumentException unless the buffer
     * holds length bytes and length is 6.
     */
    public Bssid(byte[] value, int length) throws IllegalArgumentException
    {
        mLength = length ;
        Set(value, 0, length) ;
    }
    
    public Bssid(byte[] value, int offset, int length) throws IllegalArgumentException
    {
        mLength = length ;
        Set(value, offset, length) ;
    }
    
    /**
     * Allocates six bytes and copies x into them; x must not be null.
     */
    public Bssid(Bssid x)
    {
        mLength = 6 ;
        mValue = new byte[mLength] ;
        DoCopy(x) ;
    }
    
    /**
     * Overwrites this BSSID in place and returns this so calls can be chained.
     */
    public Bssid  Copy(Bssid bssid)
    {
        DoCopy(bssid) ;
        return this ;
    }
    @SuppressWarnings("nls")
    @Override
    public String toString()
    {
        return toString(':', TBssidPad.BSP_DO_PAD) ;
    }
    
    public enum TBssidPad
    {
        BSP_DONT_PAD,
        BSP_DO_PAD
    }
    
    public String toString(char separator)
    {
        return toString(separator, TBssidPad.BSP_DO_PAD) ;
    }
    
    /**
     * Formats the BSSID as hex bytes joined by the separator,
     * zero-padding single digits when pad is BSP_DO_PAD.
     */
    public String toString(char separator, TBssidPad pad)
    {
        // An empty value returns early, since deleteCharAt below would fail on an empty builder.
        if(mLength == 0)
        {
            return "" ;
        }
        StringBuilder sb = new StringBuilder(3*mLength) ;
        for(int i = 0 ; i < mLength ; i++)
        {
            int b = mValue[i] ;
            // Java bytes are signed, so 0xFF arrives as -1 and is shifted to 255 to print as ff.
            if(b < 0)
            {
                b += 256 ;  // the byte is negative
            }
            // Example: bytes 00 1A 05 print as "00:1a:05" with padding and "0:1a:5" with
            // BSP_DONT_PAD.
            if(pad == TBssidPad.BSP_DO_PAD && b < 16)
            {
                sb.append('0') ;
            }
            sb.append(Integer.toHexString(b)) ;
            sb.append(separator) ;
        }
        // remove the last separator
        sb.deleteCharAt(sb.length()-1) ;
        return sb.toString() ;
    }
    
    /**
     * Always pads, so six bytes give exactly 12 lowercase hex digits.
     */
    public String toStringNoSep()
    {
        if(mLength == 0)
        {
            return "" ;
        }
        StringBuilder sb = new StringBuilder(2*mLength) ;
        for(int i = 0 ; i < mLength ; i++)
        {
            int b = mValue[i] ;
            if(b < 0)
            {
                b += 256 ;  // the byte is negative
            }
            if(b < 16)
            {
                sb.append('0') ;
            }
            sb.append(Integer.toHexString(b)) ;
        }
        return sb.toString() ;
    }

    public static Bssid FromString(String s)
    {
        Bssid bssid = null;
        int slen = s.length();
        // Only two shapes are accepted: 12 hex digits, or 17 characters with ':' or '-' at index
        // 2; any other length returns null.
        if (slen == 12)
        {
            bssid = FromStringNoSep(s) ;
        }
        else if (slen == 17)
        {
            // Only the separator found at index 2 is searched for, so a string mixing ':' and '-'
            // yields a field longer than two characters, which ParseByte rejects.
            char separator = s.charAt(2);
            if (
                (separator == ':') ||
                (separator == '-'))
            {
                byte[] mac = new byte[6];
                
                ZeroMac(mac);
                
                int idx = 0;
                int sepIdx = 0;
                int i = 0;
                // A NumberFormatException from ParseByte is caught below, leaving bssid null.
                try
                {
                    while ((i < mac.length) && (idx < slen))
                    {
                        // The last field has no separator after it, so indexOf returns -1 and the
                        // field runs to the end.
                        sepIdx = s.indexOf(separator, idx);
                        if (sepIdx < 0)
                        {
                            sepIdx = slen;
                        }
                        mac[i] = ParseByte(s, idx, sepIdx);
                        idx = sepIdx + 1;
                        i++;
                    }
                    // Accepts only when exactly six fields were parsed and the last reached the
                    // end. Example: "00:1a:2B:3c:4d:5e" gives bytes 00 1A 2B 3C 4D 5E.
                    if (
                        (sepIdx >= slen) &&
                        (i == mac.length))
                    {
                        bssid = new Bssid(mac,6);
                    }
                }
                // The String arguments is malformed
                catch (NumberFormatException exc)
                {
                    // The input String is not supported!!!
                }
            }
        }
        return bssid;

    }

    public static Bssid FromStringNoSep(String s)
    {
        Bssid bssid = null;
        byte[] mac = new byte[6];
        
        ZeroMac(mac);

        if (s.length() == 12)
        {
            try 
            {
                // Byte i comes from characters 2i and 2i+1, e.g. "001a2b3c4d5e" gives 00 1A 2B 3C
                // 4D 5E.
                for (int i = 0; i < 6; ++i)
                {
                    int begIndex = i * 2;
                    int endIndex = (i * 2) + 2;
                    mac[i] = ParseByte(s, begIndex, endIndex);
                }
                bssid = new Bssid(mac,6);
            }
            // The String arguments is malformed
            catch (NumberFormatException exc)
            {
                // The input String is not supported!!!
            }
        }
        return bssid;
    }

    public Bssid Duplicate()
    {
        Bssid bssid = new Bssid();
        bssid.DoCopy(this);
        return bssid;
    }

    /**
     * Takes the string representation of a byte and returns a byte it represents. 
     * The string is a substring of the returned by the subString(beginIndex,endIndex) method.
     * This function should throw <code>NumberFormatException</code> if error encountered 
     * 
     * @param  s          - string representation of a byte
     * @param  beginIndex - begin index
     * @param  endIndex   - end index
     * 
     * @return a byte that is the string representation of, determined 
     *         at the parameter, over the range beginIndex to endIndex-1.
     *         The actual value returned is of type byte.
     */
    @SuppressWarnings("nls")
    private static byte ParseByte(String s, int beginIndex, int endIndex) throws NumberFormatException
    {
        // A field must have one or two characters and no sign, since Integer.parseInt would accept
        // "+f" or "-1". The cast turns 0x80 to 0xFF into negative bytes.
        int degree = endIndex - beginIndex;
        if (
            (degree < 1) ||
            (degree > 2) ||
            (s.charAt(beginIndex) == '+') ||
            (s.charAt(beginIndex) == '-'))
        {
            throw new NumberFormatException();
        }
        return (byte)Integer.parseInt(s.substring(beginIndex, endIndex),16);
    }
    
    /**
     * Zeroes the content of a byte array.
     * @param  mac - byte array that will contain MAC address bytes
     */
    private static void ZeroMac(byte[] mac)
    {
        for (int i = 0; i < 6; ++i)
        {
            mac[i] = 0;
        }
    }

    @Override
    public int hashCode()
    {
        // Uses the signed byte values, matching equals, which compares length and bytes.
        final int prime = 31;
        int result = 1;
        result = prime*result;
        for (int i = 0 ; i < mLength ; ++i)
        {
            result = prime*result + mValue[i];
        }
        return result;
    }
    

    /**
     * The classes must match exactly, so a subclass instance never equals a plain Bssid.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean result = true;
        if (this == obj) 
        {
            result = true;
        }
        else if (obj == null) 
        {
            result = false;
        }
        else if (getClass() != obj.getClass()) 
        {
            result = false;
        }
        else
        {
            result = (mLength == ((Bssid)obj).mLength);
            if (result)
            {
                for (int i = 0; i < mLength; i++)
                {
                    if (mValue[i] != ((Bssid)obj).mValue[i])
                    {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * other must not be null; its bytes are compared from offset 0.
     */
    public int  Compare(Bssid other)
    {
        return Compare(other.mValue, 0, other.mLength) ;
    }
    
    public int  Compare(byte[] value, int offset, int length)
    {
        // -1 stays when the shared prefix matches and this value is shorter.
        int result = -1 ;
        int limit = mLength ;
        if(mLength > length)
        {
            limit = length ;
        }
        // Bytes are masked to 0 to 255 before comparing, so 0x80 ranks above 0x7F (128 > 127),
        // where a signed comparison would rank it below.
        for(int i = 0 ; i < limit ; i++)
        {
            // we convert this into positive values   
            int vx = mValue[i] & 0x00ff ;
            int vo = value[offset + i] & 0x00ff ;
            if(vx < vo)
            {
                // our sign is earlier 
                result = -1 ;
                return result ;
            }
            if(vx > vo)
            {
                // our sign is later 
                result = 1 ;
                return result ;
            }
        }
        // With equal prefixes, equal lengths give 0 and a longer this gives 1.
        if(mLength == length)
        {
            result = 0 ;
        }
        else if(mLength >= length)
        {
            result = 1 ;
        }
        return result ;
    }

    public void Set(byte[] value, int length)
            throws IllegalArgumentException
    {
        Set(value, 0, length) ;
    }
    
    public void Set(byte[] value, int offset, int length)
    throws IllegalArgumentException
    {
        // Checks the remaining buffer first, then requires exactly six bytes; the bytes go into a
        // new array, so later changes to value leave this BSSID alone.
        if (value.length - offset < length)
            throw new IllegalArgumentException("BSSID exceeds beyond buffer");
        
        // Just in case we want to validate the length
        if(length != 6)
        {
            throw new IllegalArgumentException("Bad BSSID length: " + length) ;
        }
        mValue = new byte[length];
        for(int i = 0 ; i < length ; i++)
        {
            mValue[i] = value[i + offset] ;
        }
        mLength = length ;
    }
    
    public final byte[] Value()
    {
        return mValue ;
    }
    
    public int Length()
    {
        return mLength ;
    }
    
    /**
     * Clears the bytes but keeps mLength.
     */
    public void Zero()
    {
        for(int i = 0 ; i < mLength ; i++)
        {
            mValue[i] = 0 ;
        }
    }

    protected void DoCopy(Bssid other)
    {
        // Copies into the existing mValue, which must hold at least other.mLength bytes.
        for(int i = 0 ; i < other.mLength ; i++)
        {
            mValue[i] = other.mValue[i] ;
        }
        mLength = other.mLength ;
    }
}
