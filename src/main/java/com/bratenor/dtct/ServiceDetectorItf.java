/*
 * Declares the calls a service detector receives: new verification sites, a forced login, the
 * connection mode with whether internet was detected, and internet detected elsewhere.
 */
package com.bratenor.dtct;

import com.bratenor.conf.wrap.WfVerificationSiteItf;
import com.bratenor.lang.WfUnknownItf;

import java.util.ArrayList;

public interface ServiceDetectorItf extends WfUnknownItf {
    void OnConfigurationChange(ArrayList<WfVerificationSiteItf> verificationSites);
    void OnForceLogin();
    void OnConnectionMode(boolean automatic, boolean internetDetected);
    void OnInternetExternallyDetected();
}
