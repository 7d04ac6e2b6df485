package com.bratenor.sdk.client;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;

/**
 * Callbacks that every client observer gets.
 */
public interface IWeFiBaseObserver
{
	/**
	 * The answer to init: OK with the current state, or the reason it failed (with a description
	 * when the service gave one).
	 */
	void onInitReply(WeANDSFResults initResult, WeFiBasicState state, String initFailDesc);
}
