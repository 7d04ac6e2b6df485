/*
 * Scan asks the platform Wi-Fi commands to start a scan. SetObserver does not store the observer
 * here but hands it to the cross-platform bridge from the engine context.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import com.bratenor.core.ScannerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.engine.EngineContext;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.OsObjects;

public class ScannerImpl implements ScannerItf {
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CROSS_IMPL);

    private EngineContext m_engnCtx;
    
    public ScannerImpl(EngineContext engnCtx) {
        m_engnCtx = engnCtx;
    }

    @Override
    public void Scan() {
        LOG.i("ScannerImpl.Scan activated");
        // Only triggers the scan; no results are returned from this call.
        OsObjects.factory().wifiCmds().scan();
    }

	@Override
	public void SetObserver(ScannerObserverItf observer) {
		m_engnCtx.cpBridge().SetObserver(observer);
	}
}
