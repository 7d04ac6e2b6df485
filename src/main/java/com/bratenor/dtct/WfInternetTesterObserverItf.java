/*
 * Declares the callbacks through which a test reaches its owner, each tagged with the tester id:
 * asking whether to stay active after a good connection, delivering the result with
 * connect-notification parameters, and reporting measured WISPr or captive-portal details.
 */
package com.bratenor.dtct;

import com.bratenor.dtct.wispr.TWisprProxyValues;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TCaptiveLoginType;

public interface WfInternetTesterObserverItf extends WfUnknownItf {

    boolean InternetTester_OnConnectionOkCheckIfShouldRemainActive(int testerId);
    void InternetTester_OnResults(TInternalServiceDetectorResult result, int testerId, WfOpnConnectNotificationParamsItf normalParams);
    void InternetTester_MeasuredWisprDetails(String networkId, String locName, String loginUrl, String abortLoginUrl, TWisprProxyValues proxyValues,
                                             String logoffUrl, int testerId);
    void InternetTester_MeasuredCaptiveDetails(TCaptiveLoginType loginType, String host, String redirect, int testerId);
}
