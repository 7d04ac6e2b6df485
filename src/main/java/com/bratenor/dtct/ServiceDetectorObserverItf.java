/*
 * Declares what a service detector reports to its observer: that detection started, the final
 * result with captive flag, test count and connect-notification parameters, and measured
 * captive-portal or WISPr login details.
 */
package com.bratenor.dtct;

import com.bratenor.dtct.wispr.TWisprProxyValues;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TCaptiveLoginType;

public interface ServiceDetectorObserverItf extends WfUnknownItf {
    void ServiceDetector_OnDetectionStarted();
    void ServiceDetector_OnResult(TServiceDetectorResult result, boolean isCaptive, int testCount, WfOpnConnectNotificationParamsItf normalParams);
    void ServiceDetector_MeasuredCaptiveDetails(TCaptiveLoginType loginType, String host, String redirect);
    void ServiceDetector_MeasuredWisprDetails(String networkId, String locName, String loginUrl, String abortLoginUrl, TWisprProxyValues proxyValues,
                                              String logoffUrl);
}
