package com.bratenor.engine.factory;

import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.sdk.common.IWefiSettingChanger;

/**
 * Process-wide pool of the objects that the engine's parts share: the engine preferences.
 */
public class GlobalFactoriesPool {

    private static EnginePrefsItf s_enginePrefs;

    public static EnginePrefsItf getEnginePrefFactory() {
        return s_enginePrefs;
    }

    public static void setEnginePrefFactory(EnginePrefsItf prefs) {
        s_enginePrefs = prefs;
    }

    /** Nothing reads the setting changer from the pool, so it keeps none. */
    public static void setSettingChangerFactory(IWefiSettingChanger settingChanger) {
    }
}
