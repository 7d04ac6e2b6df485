/*
 * Writes and reads booleans, big-endian 8-, 16-, 32- and 64-bit integers, and UTF-8 strings with
 * no length prefix, at a given offset in a byte array. Each Serialize method returns the offset
 * just past what it wrote, so calls can be chained. Each Deserialize method returns only the
 * value, so the caller moves the offset on by the width: 1, 2, 4 or 8 bytes, or the string's byte
 * length.
 */
package com.bratenor.file;

import com.bratenor.lang.WfByteArray;
import com.bratenor.lang.WfStringUtils;

import java.io.IOException;

/**
 * Utilities for file serialization
 */
public class WfFileFormat 
{
	public static int SerializeBoolean(boolean val, byte[] buf, int offset)  
	{
		// A boolean takes one byte, 1 or 0.
		byte  val8 = val ? (byte)1 : (byte)0;
		return SerializeInt8(val8, buf, offset);
	}
	
	public static boolean DeserializeBoolean(byte[] buf, int offset)
	{
		// Any nonzero byte reads as true, not only 1.
		byte b = DeserializeInt8(buf, offset);
		return b != 0;
	}
	
    public static int SerializeInt8(byte val, byte[] buf, int offset) 
    {
        buf[offset++] = val;
        return offset;

    }	

    public static byte DeserializeInt8(byte[] buf, int offset) 
    {
        byte val = buf[offset];
        return val;
    }	

    public static int SerializeInt16(short val, byte[] buf, int offset) 
    {
    	int ival = (int) val;
    	
        // 0x1234 is stored as 0x12 then 0x34; for -2 the int is 0xFFFFFFFE, which gives 0xFF then
        // 0xFE.
        byte b1 = (byte)((ival & (0xff00)) >>> 8);
        byte b2 = (byte)((ival & (0xff)));

        buf[offset++] = b1;
        buf[offset++] = b2;

        return offset;
    }
    
    public static short DeserializeInt16(byte[] buf, int offset)
    {
    	// The & 0xff stops sign extension: the byte 0xFE would otherwise become -2 and set every
    	// high bit. The short cast then restores negatives, so 0xFF, 0xFE reads back as -2.
    	int b1 = buf[offset++] & 0xff;
    	int b2 = buf[offset++] & 0xff;
    	short val = (short) (b1 << 8 | b2);
    	
    	return val;
    }

    public static int SerializeInt32(int val, byte[] buf, int offset) 
    {
        // 0x12345678 is stored as 0x12, 0x34, 0x56, 0x78; >>> keeps the top byte from picking up
        // sign bits.
        byte b1 = (byte)((val & (0xff000000)) >>> 24);
        byte b2 = (byte)((val & (0x00ff0000)) >>> 16);
        byte b3 = (byte)((val & (0x0000ff00)) >>> 8);
        byte b4 = (byte)((val & (0x000000ff)));

        buf[offset++] = b1;
        buf[offset++] = b2;
        buf[offset++] = b3;
        buf[offset++] = b4;

        return offset;
    }
    
    public static int DeserializeInt32(byte[] buf, int offset)
    {
    	int b1 = buf[offset++] & 0xff;
    	int b2 = buf[offset++] & 0xff;
    	int b3 = buf[offset++] & 0xff;
    	int b4 = buf[offset++] & 0xff;
                
    	// Each byte was masked to 0..255, so the OR puts each one in its own eight bits without
    	// overlap.
    	int val = (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
    	
    	return val;
    }

	public static int SerializeInt64(long val, byte[] buf, int offset) 
    {
		// The mask is a long so shifts of 32 and up reach the upper half; an int shifted by 56
		// would really shift by 24, since int shifts use only five bits.
		long mask = 0xff;
		byte b1 = (byte)((val & (mask << 56)) >>> 56);
		byte b2 = (byte)((val & (mask << 48)) >>> 48);
		byte b3 = (byte)((val & (mask << 40)) >>> 40);
		byte b4 = (byte)((val & (mask << 32)) >>> 32);
		
		byte b5 = (byte)((val & (mask << 24)) >>> 24);
		byte b6 = (byte)((val & (mask << 16)) >>> 16);
		byte b7 = (byte)((val & (mask << 8)) >>> 8);
		byte b8 = (byte)((val & (mask )));
	
        buf[offset++] = b1;
        buf[offset++] = b2;
        buf[offset++] = b3;
        buf[offset++] = b4;
        buf[offset++] = b5;
        buf[offset++] = b6;
        buf[offset++] = b7;
        buf[offset++] = b8;
        return offset;
    }
    
    public static long DeserializeInt64(byte[] buf, int offset)
    {
    	// Each byte is widened to long before shifting, because an int shifted by 32 to 56 would
    	// wrap its shift distance and lose the upper four bytes.
    	long b1 = ((long)buf[offset++]) & 0xff;
    	long b2 = ((long)buf[offset++]) & 0xff;
    	long b3 = ((long)buf[offset++]) & 0xff;
    	long b4 = ((long)buf[offset++]) & 0xff;
    	long b5 = ((long)buf[offset++]) & 0xff;
    	long b6 = ((long)buf[offset++]) & 0xff;
    	long b7 = ((long)buf[offset++]) & 0xff;
    	long b8 = ((long)buf[offset++]) & 0xff;
		
		long val  = (b1 << 56) | (b2 << 48) | (b3 << 40) | (b4 << 32);
			 val |=	(b5 << 24) | (b6 << 16) | (b7 << 8) | b8;
		
        return val;
    }
    
    public static int SerializeUTF8(String val, byte[] buf, int offset, int bufLen) throws IOException
    {
        WfByteArray     arrayObj = WfStringUtils.GetBytes(val, "UTF-8");
        byte[]          utf8 = arrayObj.GetArray();
        int             utf8len = arrayObj.GetLength();
        int             ii = 0;

        // The limit is in encoded bytes, not characters: "é" needs 2 bytes. No length is written,
        // so the reader must learn len elsewhere, e.g. from the returned offset minus the start.
        if(utf8len > bufLen) {
        	throw new IOException("SerializeUTF8: buffer too small");
        }

        for (ii = 0; ii < utf8len; ++ii){
            buf[offset + ii] = utf8[ii];
        }

        return offset + utf8len;
    }

    public static String DeserializeUTF8(byte[] buf, int offset, int len) throws IOException
    {
    	// Exactly len bytes from offset are decoded as UTF-8.
    	return WfStringUtils.BytesToString(buf, offset, len, "UTF-8");
    }

}
