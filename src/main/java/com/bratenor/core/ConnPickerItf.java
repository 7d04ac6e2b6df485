package com.bratenor.core;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TConnFilter;

/**
 * Picks the connection to use by iterating over the candidates.
 */
public interface ConnPickerItf extends WfUnknownItf
{
	/**
	 * Get the value of the filter which is used now, on the list.
	 * 
	 * @return the filter value of the iterator.
	 */
	public TConnFilter GetConnFilter();

	/** @return Auto or Manual */
	public TConnMode GetConnectionMode ();

	/** Restart the picker's iteration; {@code reason} tells why. */
	public void RestartIteration(String reason);

	/**
	 * Set the connection mode.
	 * 
	 * @param connectionMode
	 *            - the new connection mode
	 * @param accessPoint
	 *            - the currently active access point, if any
	 */
	public void SetConnectionMode (TConnMode connectionMode, AccessPointItf accessPoint );
}
