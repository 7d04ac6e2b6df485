/*
 * Computes an MD5 digest with the standard java.security MessageDigest and copies its 16 bytes
 * into a caller buffer at a given offset; instances come only from Create.
 */
package com.bratenor.enc.md5;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

public class WfMD5 implements WfUnknownItf {

  public static WfMD5 Create() {
    WfMD5 self = new WfMD5() ;
    return self;
  }

  /** Function to calculate MD5 digest. */
  public void calcMD5(byte[] inputBuffer, int inputOffset,
      int inputLength, byte[] outputBuffer, int outputOffset)
    throws WfException
  {

    java.security.MessageDigest msg;
    try {
      msg = java.security.MessageDigest.getInstance("MD5");
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new WfException(e.toString());
    }

    msg.update (inputBuffer, inputOffset, inputLength);
    // outputBuffer must hold at least outputOffset + 16 bytes, otherwise arraycopy throws
    // IndexOutOfBoundsException.
    System.arraycopy(msg.digest(), 0, outputBuffer,
                     outputOffset, 16);
  }

  private WfMD5() {
  }

  
}
