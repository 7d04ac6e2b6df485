/*
 * Adapts a javax.crypto Cipher to the project's cipher interface. Init maps the mode and the key
 * and always passes an IV. DoFinal runs the whole operation in one call and then copies the result
 * into the caller's buffer, after checking that it fits the limit.
 */
package com.bratenor.cross.factories.enc;

import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.xcpt.WfException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * WfCipherItf over javax.crypto.Cipher.
 */
class WfCipher implements WfCipherItf
{
	private final Cipher mCipher;

	WfCipher(Cipher cipher)
	{
		mCipher = cipher;
	}

	@Override
	public void Init(TCipherMode mode, WfSecretKeySpecItf key, byte[] iv, int ivLength) throws WfException
	{
		// Any mode other than CRM_ENCRYPT decrypts.
		int opmode = (mode == TCipherMode.CRM_ENCRYPT) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		// A key from this package's own spec is used directly; any other implementation is rebuilt
		// from its encoded bytes and algorithm name.
		SecretKeySpec keySpec = (key instanceof WfSecretKeySpec) ? ((WfSecretKeySpec) key).GetKey()
				: new SecretKeySpec(key.GetEncoded(), key.GetAlgorithm());
		try
		{
			// iv must hold at least ivLength bytes; otherwise IvParameterSpec throws
			// IllegalArgumentException, which passes through uncaught.
			mCipher.init(opmode, keySpec, new IvParameterSpec(iv, 0, ivLength));
		}
		catch (GeneralSecurityException e)
		{
			throw new WfException(e.toString());
		}
	}

	/**
	 * Input and output may be the same array.
	 */
	@Override
	public int DoFinal(byte[] input, int inputOffset, int inputLength,
			byte[] output, int outputOffset, int outputLimit) throws WfException
	{
		byte[] result;
		try
		{
			// The cipher writes into a fresh array, so filling output cannot disturb input even
			// when both are the same array.
			result = mCipher.doFinal(input, inputOffset, inputLength);
		}
		catch (GeneralSecurityException e)
		{
			throw new WfException(e.toString());
		}
		// outputLimit caps the bytes written from outputOffset on. Example: encrypting 20 bytes
		// with AES and PKCS5 padding yields 32, so a limit of 24 throws and a limit of 32 passes.
		if (result.length > outputLimit)
		{
			throw new WfException("Cipher output of " + result.length + " bytes exceeds the limit of " + outputLimit);
		}
		// arraycopy still throws IndexOutOfBoundsException if output is shorter than outputOffset
		// plus the result length.
		System.arraycopy(result, 0, output, outputOffset, result.length);
		return result.length;
	}
}
