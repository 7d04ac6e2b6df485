package com.bratenor.core;

import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;

/**
 * Each pick is either an access point or a cellular connection; only the matching accessor is
 * non-null.
 */
public interface ConnPickerItemItf extends WfUnknownItf
{
	/** @return AccessPoint - not null for AP cases and null for cellular */
	public AccessPointItf GetAccessPoint();

	/** @return Cellular representation - not {@code null} in cellular case */
	public WfCellItf GetCellular();

	/** @return The pick's type */
	public TConnPickerItemType GetType();

	@Override
	public String toString();
}
