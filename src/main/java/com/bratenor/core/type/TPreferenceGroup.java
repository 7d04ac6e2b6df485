/*
 * Declares the preference group constants, with PRG_UNSET first and PRG_MAXIMUM last.
 */
package com.bratenor.core.type;

public enum TPreferenceGroup {
	PRG_UNSET,
	PRG_HOME,
	PRG_APPROVED,
	PRG_UNLIKELY,
	PRG_OTHERS,
	PRG_INVISIBLE,
	PRG_MAXIMUM
};
