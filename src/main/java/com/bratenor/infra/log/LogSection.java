/*
 * Defines the log categories, each paired with a seven-character label that Logger prints after
 * the thread-name column of every line, so the labels line up in one column. Logger also uses
 * these constants as keys for per-section minimum levels.
 */
package com.bratenor.infra.log;

/**
 * Engine's logger sections provide the ability to configure log level by
 * categories.
 */
public enum LogSection {
    Engine(" Engine"),
    WiFi("   WiFi"),
    Gui("    GUI"),
    Statistics("  Stats"),
    Location("LocDtct"),
    SDK("    SDK"),
    Analytics("Anlytcs"),
    UpgradeMan("UpgrdMn"),
    Cross("  CROSS"),
    WeFiApplication("    App"),
    NotifMan("NotifMn"),
    ApListMan("  ApMan"),
    CrossPlatformBridge("CpBrdge"),
    Logger(" Logger"),
    ErrorsReport(" ErrRep"),
    CONN_MODE("ConMode"),
    CONN_SWITCHER("CnSwchr"),
    CMD_DSP("CmdDspr"),
    EVNTS_HNDLR("EvHndlr"),
    INFRA("  Infra"),
    CELL_IMPL("CellImp"),
    CROSS_IMPL(" CpImpl"),
    FOURSQUARE("4Square"),
    UTILS("  Utils"),
    CONNECTIVITY_MGR("CnctMgr"),
    WF_HTTP_THREAD(" WfHttp"),
    UNIT_TESTS("UntTsts"),
    APP_FLOW("AppFlow"),
    OS("OsEvnts"),
    Tech("   Tech"),
    SdkClientsCollection("SdkColl"),
    WeANDSFSpots("WeSpots"),
    EngineSrv("EngnSrv"),
    TRAFFIC_COUNTER("Traffic");

    /**
     * Label kept with its left padding, so it is written as is, without trimming or padding at
     * print time.
     */
    private final String m_stringValue;

    private LogSection(String name) {
        m_stringValue = name;
    }

    /**
     * Logger appends this value right after the thread column and before the "::" separator.
     */
    public String stringValue() {
        return m_stringValue;
    }
}
