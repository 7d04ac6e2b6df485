/*
 * Holds an access point's public details (category, name, description and status) with setters
 * that report whether the stored value actually changed. Null strings are stored as empty.
 * Category updates either overwrite the value or, for multiple SSIDs, keep only the highest value
 * seen. Duplicate makes a separate holder with the same field values.
 */
package com.bratenor.core.impl;

import com.bratenor.logger.WfLog;
import com.bratenor.types.core.TUgmStatus;
import com.bratenor.types.core.WfPublicDataItf;
import com.bratenor.types.hes.TCategory;

public class WfPublicData implements WfPublicDataItf
{
	private TCategory mCategory = TCategory.CTG_NONE;
	private String mName = "";
	private String mDescription = "";
	private TUgmStatus mUgmStatus = TUgmStatus.UGMS_UNKNOWN_YET;
	private static final String module = "AccessPoint";
	
	public static WfPublicData Create()
	{
		WfPublicData self = new WfPublicData();
		return self;
	}
	/**
	 * Null in gives null out; otherwise each field is copied, and because strings and enums are
	 * immutable, the copy shares no mutable state with the source.
	 */
	public static WfPublicData Duplicate (WfPublicData other)
	{
		WfPublicData cloned;
		if (other == null)
			cloned = null;
		else
		{
			cloned = Create();
			cloned.mCategory = other.mCategory;
			cloned.mDescription = other.mDescription;
			cloned.mName = other.mName;
			cloned.mUgmStatus = other.mUgmStatus;
		}
		return cloned;
	}
	/*------------------------------------------------------------------------------
	  construction
	------------------------------------------------------------------------------*/
	private WfPublicData()
	{
		; // ctor
	}
	/*------------------------------------------------------------------------------
	  WfPublicDataItf impl
	------------------------------------------------------------------------------*/
	@Override
	public TCategory GetCategory()
	{
		return mCategory;
	}
	/**
	 * Skips the conversion when the integer already matches the current category; an integer that
	 * FromIntToEnum rejects by throwing is treated as CTG_OTHER and then passed to SetCategory.
	 */
	public boolean SetCategoryInt (int categoryAsInt, boolean isMultipleSsid)
	{
		boolean changed;
		if (categoryAsInt == mCategory.FromEnumToInt())
		{
			changed = false;
		}
		else
		{
			TCategory category;
			try {
				category = TCategory.FromIntToEnum (categoryAsInt);
			} catch (Throwable e) {
				if (WfLog.mLevel >= 2)
				{
					WfLog.Warn (module, new StringBuilder ("Got unknown category integer: ").append (categoryAsInt).append (", Assuming general public (\"Other\")"));
				}
				category = TCategory.CTG_OTHER;
			}
			changed = SetCategory (category, isMultipleSsid);
		}
		return changed;
	}
	public boolean SetCategory (TCategory value, boolean isMultipleSsid)
	{
		boolean change=false;  
		// In multiple-SSID mode the category only moves up: if the current category converts to 3,
		// a value converting to 5 replaces it and returns true, while one converting to 2 leaves
		// it unchanged and returns false.
		if (isMultipleSsid)
		{
			// keep the highest category seen
			if (mCategory == TCategory.CTG_NONE)
			{
				mCategory = value;
				change = true;
			}
			else if (mCategory.FromEnumToInt() < value.FromEnumToInt())
			{
				mCategory = value;
				change = true;
			}
		}
		else
		{
			change = (value != mCategory);
			mCategory = value;
		}
		return change;
	}
	@Override
	public String GetName()
	{
		return mName;
	}
	/**
	 * Null is stored as the empty string through a recursive call; the result is true only when
	 * the text differs from the current name.
	 */
	public boolean SetName (String value)
	{
		boolean changed;
		if (value == null)
			changed = SetName ("");
		else if (value.compareTo (mName) != 0)
		{
			mName = value;
			changed = true;
		}
		else
			changed = false;
		return changed;
	}
	@Override
	public String GetDescription()
	{
		return mDescription;
	}
	public boolean SetDescription (String value)
	{
		boolean changed;
		if (value == null)
			changed = SetDescription ("");
		else if (value.compareTo (mDescription) != 0)
		{
			mDescription = value;
			changed = true;
		}
		else
			changed = false;
		return changed;
	}
	@Override
	public TUgmStatus GetUgmStatus()
	{
		return mUgmStatus;
	}
	public boolean SetUgmStatus (TUgmStatus value)
	{
		boolean changed;
		if (value != mUgmStatus)
		{
			mUgmStatus = value;
			changed = true;
		}
		else
			changed = false;
		return changed;
	}
}
