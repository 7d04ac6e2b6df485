/*
 * Declares a single query through which a caller reads the current TConnMode.
 */
package com.bratenor.behave;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.TConnMode;

public interface BehaviorEngineStateProviderItf extends WfUnknownItf {

	public abstract TConnMode BehaviorEngineStateProvider_GetConnMode ();
	
}
