package com.bratenor.types;

import com.bratenor.lang.WfUnknownItf;

/**
 * Six-byte MAC address. Parsing accepts only ':' as a separator, and Set needs the array to be
 * exactly length long.
 */
public class MacAddress implements WfUnknownItf 
{
    protected byte   []mValue ;
    protected int mLength ;
    
    public MacAddress()
    {
        mLength = 6 ;
        mValue = new byte[mLength] ;
        for(int i = 0 ; i <  mLength ; i++)
        {
            mValue[i] = 0 ;
        }
    }
    
    public MacAddress(byte[] value, int length) throws IllegalArgumentException
    {
        mLength = length ;
        Set(value, length) ;
    }
    
    /**
     * Always allocates 6 bytes, then copies x's bytes and length. x must not be null.
     */
    public MacAddress(MacAddress x)
    {
        mLength = 6 ;
        mValue = new byte[mLength] ;
        DoCopy(x) ;
    }
    
    public MacAddress  Copy(MacAddress bssid)
    {
        DoCopy(bssid) ;
        return this ;
    }
    @SuppressWarnings("nls")
    @Override
    public String toString()
    {
        return toString(':') ;
    }
    
    /**
     * Always zero-padded lowercase hex, for example "0a:1b:2c:3d:4e:5f". A zero length gives an
     * empty string.
     */
    public String toString(char separator)
    {
        if(mLength == 0)
        {
            return "" ;
        }
        StringBuilder sb = new StringBuilder(3*mLength) ;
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
            sb.append(separator) ;
        }
        // remove the last separator
        sb.deleteCharAt(sb.length()-1) ;
        return sb.toString() ;
    }
    
    /**
     * Any length is accepted as long as there are six ':'-separated fields of one or two hex
     * digits, so "0:1a:2:3b:4:5c" parses. Otherwise returns null.
     */
    public static MacAddress FromString(String s)
    {
        MacAddress mac = null;
        byte[] macValue = new byte[6];
        ZeroMac(macValue);
        int slen = s.length();
        int idx = 0;
        int sepIdx = 0;
        int i = 0;
        try
        {
            while ((i < macValue.length) && (idx < slen))
            {
                sepIdx = s.indexOf(':', idx);
                if (sepIdx < 0)
                {
                    sepIdx = slen;
                }
                macValue[i] = ParseByte(s, idx, sepIdx);
                idx = sepIdx + 1;
                i++;
            }
            // Text after the sixth field leaves sepIdx short of the end, so the result stays null.
            // An empty string reads no bytes and also gives null.
            if (
                    (sepIdx >= slen) &&
                    (i == macValue.length))
            {
                mac = new MacAddress(macValue,6);
            }
        }
        // The String arguments is malformed
        catch (NumberFormatException exc)
        {
            // The input String is not supported!!!
        }
        return mac;

    }

    public MacAddress Duplicate()
    {
        MacAddress mac = new MacAddress();
        mac.DoCopy(this);
        return mac;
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
        // Accepts one or two hex digits. The cast keeps the low 8 bits, so "ff" becomes -1.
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

    /**
     * The array length must equal length, and length must be 6. Unlike Bssid there is no offset
     * form.
     */
    public void Set(byte[] value, int length)
            throws IllegalArgumentException
    {
        if (value.length != length)
            throw new IllegalArgumentException("Mac address value length is different than length");

        // Just in case we want to validate the length
        if(length != 6)
        {
            throw new IllegalArgumentException("Bad Mac address length: " + length) ;
        }
        mValue = new byte[length];
        for(int i = 0 ; i < length ; i++)
        {
            mValue[i] = value[i] ;
        }
        mLength = length ;
    }
    
    /**
     * Returns the internal array, so writes through it change this address.
     */
    public final byte[] Value()
    {
        return mValue ;
    }
    
    public int Length()
    {
        return mLength ;
    }
    
    public void Zero()
    {
        for(int i = 0 ; i < mLength ; i++)
        {
            mValue[i] = 0 ;
        }
    }

    /**
     * Copies into the existing array, which must be at least other.mLength long.
     */
    protected void DoCopy(MacAddress other)
    {
        for(int i = 0 ; i < other.mLength ; i++)
        {
            mValue[i] = other.mValue[i] ;
        }
        mLength = other.mLength ;
    }

    /**
     * Uses the signed byte values over mLength, which matches what equals compares.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime*result;
        for (int i = 0 ; i < mLength ; ++i)
        {
            result = prime*result + mValue[i];
        }
        return result;
    }
    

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
            result = (mLength == ((MacAddress)obj).mLength);
            if (result)
            {
                for (int i = 0; i < mLength; i++)
                {
                    if (mValue[i] != ((MacAddress)obj).mValue[i])
                    {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
