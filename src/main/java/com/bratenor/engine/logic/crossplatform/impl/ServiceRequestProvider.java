/*
 * Carries out the core's system requests by handing each one to an OS-side object. Wi-Fi switching
 * and the hotspot state go to the Wi-Fi commands from the OsObjects factory, which are looked up
 * again on each call. WiMax data is wrapped from the engine context's OS state. The only state
 * kept is the context given at construction.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.engine.EngineContext;
import com.bratenor.engine.wimax.AndroidWimaxImpl;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.sys.TMobileHotspotState;

/**
 * Carries out the core's requests to the system: switching Wi-Fi on and off, and reading the WiMax
 * and mobile hotspot states.
 */
public class ServiceRequestProvider implements WfSystemRequestProviderItf {
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CROSS_IMPL);

    private EngineContext m_engnCtx;

    public ServiceRequestProvider(EngineContext engnCtx) {
        m_engnCtx = engnCtx;
    }

    @Override
    public void SwitchWiFiOn(String reason) {
        LOG.i("ServiceRequestProvider.SwitchWiFiOn: ", reason);
        // The reason is only logged; the command is the same whatever reason is given.
        OsObjects.factory().wifiCmds().turnOn();
    }

    @Override
    public void SwitchWiFiOff(String reason) {
        LOG.i("ServiceRequestProvider.SwitchWiFiOff: ", reason);
        OsObjects.factory().wifiCmds().turnOff();
    }

    @Override
    public WfWimaxItf GetWimaxData() {
        // Each call builds a new wrapper around whatever wimaxInfo returns at that moment.
        return new AndroidWimaxImpl(m_engnCtx.osState().wimaxInfo());
    }

    @Override
    public TMobileHotspotState GetMobileHotspotState() {
        return OsObjects.factory().wifiCmds().getWiFiHotspotStatus();
    }
}
