package com.bratenor.engine.logic;

import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.sdk.common.IWefiSettingChanger;

/**
 * The engine preferences together with the settings that the SDK may change.
 */
public interface ISettingAndPreference extends EnginePrefsItf, IWefiSettingChanger
{
}
