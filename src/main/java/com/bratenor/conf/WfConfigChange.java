/*
 * An immutable record of one configuration value change, holding the value's full path, the old
 * and new values and their common type. Create throws unless at least one value is given and, when
 * both are, unless they have the same type; the type is taken from whichever value exists.
 * Instances are built only through Create and read back through the getters.
 */
package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

class WfConfigChange implements WfUnknownItf {

	/**
	 * A null oldValue stands for a newly added value and a null newValue for a removed one; both
	 * null throws.
	 */
	public static WfConfigChange Create(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue)
			throws WfException {
		if ((null == oldValue) && (null == newValue))
			throw new WfException("WfConfigChange: Got null for both old and new values");

		final TConfigValueType type = TConfigValueType.CVT_INT32;
		TConfigValueType valueType;
		// The old value's type is used when it exists; when both values exist, their types must
		// match.
		if (null != oldValue) {
			valueType = oldValue.GetType();
			if ((null != newValue) && (valueType != newValue.GetType()))
				throw new WfException("WfConfigChange: Old and new values have different types");
		}
		else {
			// Here oldValue is null, so newValue cannot be null after the first check.
			valueType = newValue.GetType();
		}
		WfConfigChange self = new WfConfigChange(fullPath, valueType, oldValue, newValue);
		return self;
	}

	private WfConfigChange(String fullPath, TConfigValueType valueType, WfConfigValueItf oldValue,
			WfConfigValueItf newValue) {
		mFullPath = fullPath;
		mValueType = valueType;
		mOldValue = oldValue;
		mNewValue = newValue;
	}

	public String GetFullPath() {
		return mFullPath;
	}

	public TConfigValueType getValueType() {
		return mValueType;
	}

	public WfConfigValueItf GetOldValue() {
		return mOldValue;
	}

	public WfConfigValueItf GetNewValue() {
		return mNewValue;
	}

	/**
	 * This field is package-visible, unlike the other fields.
	 */
	TConfigValueType mValueType;
	private String mFullPath;
	private WfConfigValueItf mOldValue;
	private WfConfigValueItf mNewValue;

}
