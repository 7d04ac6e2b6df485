package com.bratenor.cache;

import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * Base of the managers whose files are AES/CBC encrypted. Each file keeps its own cipher, because
 * a reader re-initialises it on every block; all files share one key, the key material that the
 * cache file creators write with.
 */
public abstract class WfEncryptedCacheFilesMgr extends WfCacheFilesMgr
{
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int KEY_LENGTH = 16;

	protected WfEncryptedCacheFilesMgr(int maxFiles, WfCacheFileMgrObserverItf observer)
	{
		super(maxFiles, observer);
	}

	@Override
	protected void Construct() throws WfException
	{
		super.Construct();
		mCiphers = new ArrayList<WfCipherItf>();
	}

	protected WfCipherItf GetCipher(int encIndex) throws WfException
	{
		synchronized (mCiphers)
		{
			WfEncFactoryItf factory = WfEncGlobals.GetFactory();
			while (mCiphers.size() <= encIndex)
			{
				mCiphers.add(factory.CreateCipher(TRANSFORMATION));
			}
			return mCiphers.get(encIndex);
		}
	}

	protected WfSecretKeySpecItf GetKey() throws WfException
	{
		if (mKey == null)
		{
			byte[] keyMaterial = new byte[KEY_LENGTH];
			WfEncFactoryItf factory = WfEncGlobals.GetFactory();
			mKey = factory.CreateSecretKeySpec(keyMaterial, 0, KEY_LENGTH, "AES");
		}
		return mKey;
	}

	private ArrayList<WfCipherItf> mCiphers;
	private WfSecretKeySpecItf mKey;
}
