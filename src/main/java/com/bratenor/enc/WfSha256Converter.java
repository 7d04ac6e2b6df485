/*
 * Computes SHA-256 digests with the message-digest object made by the factory held in
 * WfEncGlobals, and renders each as a 64-character lowercase hex string. A decimal number is first
 * zero-padded to a fixed width and hashed as UTF-8 text; raw bytes are hashed directly. The digest
 * length is checked to be 32 before conversion, so the hex loop can safely read exactly 32 bytes.
 * Calls fail if no factory has been set.
 */
package com.bratenor.enc;

import com.bratenor.lang.WfByteArray;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.xcpt.WfException;

public class WfSha256Converter {
  /**
   * SHA-256 output size in bytes; both the length check and the hex loop depend on it.
   */
  private static final int HASH_LENGTH = 32;
  
  /**
   * Hashes only the first valueLength bytes of valueBytes, using a fresh digest object on every
   * call.
   */
  public static WfByteArray Digest(byte[] valueBytes, int valueLength) throws WfException {
    WfMessageDigestItf messageDigest = GetMessageDigest();
    messageDigest.update(valueBytes, 0, valueLength);
    WfByteArray digest = messageDigest.digest();
    return digest;
  }
  
  /**
   * Example: value 42 with numDigits 5 hashes the text "00042", so equal numbers padded to
   * different widths give different digests.
   */
  public static String DigestFromDecimalToHex(long value, int numDigits) throws WfException {
    String decimal = PaddedLong(value, numDigits);
    return DigestToHex(decimal);
  }
  
  public static String DigestToHex(String value) throws WfException {
    WfStringUtils.NullString();
    // Any failure in here, including a WfException from the byte overload, is wrapped again into a
    // new WfException carrying the original's toString text.
    try {
      // note: there is no need to add a terminating NULL.
      WfByteArray valueBytes = WfStringUtils.GetBytes(value, "UTF-8");
      byte[] valueBytesArr = valueBytes.GetArray();
      int valueBytesLen = valueBytes.GetLength();
      
      return DigestToHex(valueBytesArr, valueBytesLen);
    } catch (Exception e) {
      throw new WfException(e.toString());    
    }
  }
  
  public static String DigestToHex(byte[] valueBytes, int valueLength) throws WfException {
    WfByteArray digest = Digest(valueBytes, valueLength);
    int digestLen = digest.GetLength();
    if (digestLen != HASH_LENGTH) {
      throw new WfException ("Unexpected digest length: " +  digestLen);
    }
    // convert to a hex-number:
    byte[] digestArr = digest.GetArray();
    String hexString = ByteArrayToHexString(digestArr);

    return hexString; 
  }
  
  /**
   * Each byte is masked with 0xFF so negatives print unsigned, e.g. -1 gives "ff"; single digits
   * get a leading zero, e.g. 10 gives "0a", so the result is always 64 characters.
   */
  private static String ByteArrayToHexString(byte[] byteArray) {
    WfStringUtils.NullString();
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < HASH_LENGTH; i++) {
      // make sure we have two digits:
      String hex = Integer.toHexString(byteArray[i] & 0xFF);
      if (hex.length() == 1) {
        sb.append('0');
      }
      sb.append(hex);
    }
    return sb.toString();
  }

  /**
   * Example: 42 with 5 gives "00042"; 123456 with 5 throws; a negative numDigits returns the plain
   * decimal text, and only then are negative values accepted.
   */
  private static String PaddedLong(long value, int numDigits) throws WfException {
    if (value < 0) {
      if (numDigits >= 0) {
        throw new WfException("Digest error: Cannot add leading zeroes to a negative value: " + value);
      }
    }
    StringBuilder sb = new StringBuilder("");
    sb.append(value);
    if ((value >= 0) && (numDigits >= 0)) {
      int numPadding = numDigits - sb.length();
      if (numPadding < 0) {
        throw new WfException("Digest error: " + value + " has more digits than specified (" + numDigits + ")");
      }                
      if (numPadding > 0) {
        StringBuilder sb1 = new StringBuilder("");
        while (numPadding-- > 0) {
          sb1.append('0');
        }
        sb1.append(sb);
        return sb1.toString();
      }
    }
    return sb.toString();
  }
 
  private static WfMessageDigestItf GetMessageDigest() throws WfException {
    return WfEncGlobals.GetFactory().CreateMessageDigest("SHA-256");
  }
  
}
