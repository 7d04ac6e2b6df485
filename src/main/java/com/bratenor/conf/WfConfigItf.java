/*
 * Declares the config service contract: it looks up and creates keys by absolute path, gets and
 * sets typed named values under a key, registers observers and suppliers per key path, and makes
 * value and name-value objects.
 */
package com.bratenor.conf;

import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

public interface WfConfigItf extends WfUnknownItf {

	public WfConfigWrapperItf GetWrapper();

	public WfConfigKeyItf GetItemByAbsolutePath(String fullPath) throws WfException;

	/**
	 * Observers are added and removed by the same path and observer pair; only adding declares
	 * WfException.
	 */
	public void AddObserver(String keyPath, WfConfigObserverItf observer) throws WfException;

	public void RemoveObserver(String keyPath, WfConfigObserverItf observer);

	public void AddSupplier(String keyPath, WfConfigKeyItf key) throws WfException;

	/*
	 * Get Value API - callers supply a default value to be used when the
	 * requested value is not available.
	 */
	public String GetString(String key, String name, String defaultValue);

	public int GetInt32(String key, String name, int defaultValue);

	public long GetInt64(String key, String name, long defaultValue);

	public boolean GetBoolean(String key, String name, boolean defaultValue);

	public void SetString(String key, String name, String value) throws WfException;

	public void SetInt32(String key, String name, int value) throws WfException;

	public void SetInt64(String key, String name, long value) throws WfException;

	public void SetBoolean(String key, String name, boolean value) throws WfException;

	public WfConfigKeyItf CreateByAbsolutePath(String fullPath) throws WfException;

	public WfConfigNameValueItf CreateNameValue(String name, WfConfigValueItf value);

	public WfConfigValueItf CreateValue(TConfigValueType type);

	public boolean HasSupplier(String fullPath);

}
