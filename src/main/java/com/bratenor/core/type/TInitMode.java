package com.bratenor.core.type;

/**
 * How the engine was started.
 */
public enum TInitMode
{
	INM_REGULAR,
	INM_AUTO_RESTART,
	INM_FIRST_RUN_AFTER_INSTALL,
}
