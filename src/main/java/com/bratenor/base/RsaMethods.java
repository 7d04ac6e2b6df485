package com.bratenor.base;

import android.util.Base64;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5) with the public key its caller hands it; it keeps no private key. A text sealed
 * with the private key opens only with the matching public key; a missing key or a wrong one makes
 * the call throw.
 */
public class RsaMethods {

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	private final PublicKey m_publicKey;
	private final String m_charset;

	public RsaMethods(PublicKey publicKey, PrivateKey privateKey, String charset) {
		m_publicKey = publicKey;
		m_charset = charset;
	}

	/**
	 * Decodes the Base64 text and opens it with the public key.
	 */
	public String decryptBase64ToString(String base64) throws Exception {
		if (m_publicKey == null) {
			throw new IllegalStateException("No RSA public key");
		}
		byte[] sealed = Base64.decode(base64, Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, m_publicKey);
		byte[] plain = cipher.doFinal(sealed);
		return new String(plain, m_charset);
	}
}
