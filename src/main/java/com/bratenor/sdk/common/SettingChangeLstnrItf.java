package com.bratenor.sdk.common;

/**
 * Told when a setting of the engine changes.
 */
public interface SettingChangeLstnrItf
{
	void onSettingsChanged(SettingsProperties property, WeFiSettingsData data);
}
