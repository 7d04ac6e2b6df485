package com.bratenor.dtct;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.dtct.TServiceDetectorResult;

/**
 * Tells the platform when a service detection starts and what it found.
 */
public interface WfServiceDetectionNotifierItf extends WfUnknownItf
{
	public void DetectionStarted(AccessPointItf currentAp);

	public void DetectionResults(AccessPointItf currentAp, TServiceDetectorResult result, int numOfTries);
}
