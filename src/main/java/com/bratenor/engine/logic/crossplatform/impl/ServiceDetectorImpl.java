/*
 * Receives service-detection events for an access point and relays them to the measurements
 * listener on the ENGINE_CORE pool. The detector's thread only logs, converts and submits, then
 * returns. The listener calls onInternetTestStart and onInternetTestResults run later on the pool.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import com.bratenor.dtct.WfServiceDetectionNotifierItf;
import com.bratenor.engine.WeFiMeasurementsLstnr;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.dtct.TServiceDetectorResult;

public class ServiceDetectorImpl implements WfServiceDetectionNotifierItf {

    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CROSS_IMPL);
    
    private WeFiMeasurementsLstnr mInetDetectorLstnr = null;
    
    public ServiceDetectorImpl(WeFiMeasurementsLstnr inetDetectorLstnr){
        mInetDetectorLstnr = inetDetectorLstnr;
    }
    
	@Override
	public void DetectionResults(AccessPointItf currentAp, TServiceDetectorResult result,int numOfTries) {

        // currentAp and its SSID must be non-null, because logging calls GetSsid().toString() on
        // the calling thread.
        LOG.d("<ServiceDetectorImpl> got DetectionResults event ap: " ,  currentAp.GetSsid().toString() , " result: " , result.toString() );
        // The result is converted before submission, so the queued task carries the
        // WeFiInternetStatus rather than the detector result.
        WeFiInternetStatus inetStatus = CrossConversion.fromTServiceDetectorResult(result);
        AccessPointItf finalCurrentAp = currentAp;
        
        WeFiRunnable inetResRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, "InetRes") {
                @Override
                public void onRun() throws Exception {
                    LOG.d("<ServiceDetectorImpl> executing internet test result ap: " ,  finalCurrentAp.GetSsid().toString()  , " result: ",inetStatus.toString() );
                    mInetDetectorLstnr.onInternetTestResults(finalCurrentAp, inetStatus);
                }
            };
            inetResRnbl.submitOnThreadPool();		
	}

	@Override
	public void DetectionStarted(AccessPointItf currentAp) {
        LOG.d("<ServiceDetectorImpl> got DetectionStarted event ap: " , currentAp.GetSsid().toString() );
        
        // Captured by the anonymous runnable; the listener receives this same AP reference when
        // the task runs.
        AccessPointItf finalCurrentAp = currentAp;
        
        WeFiRunnable inetTestStartRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, "InetTestStart") {
            @Override
            public void onRun() throws Exception {
                LOG.d("<ServiceDetectorImpl> executing DetectionStarted ap: " , finalCurrentAp.GetSsid().toString() );
                mInetDetectorLstnr.onInternetTestStart(finalCurrentAp);
            }
        };
        inetTestStartRnbl.submitOnThreadPool();
	}
    

}
