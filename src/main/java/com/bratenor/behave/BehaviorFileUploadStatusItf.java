package com.bratenor.behave;

import com.bratenor.lang.WfUnknownItf;

public interface BehaviorFileUploadStatusItf extends WfUnknownItf
{
	/**
	 * Called once an upload ends; msg tells how it went.
	 */
	void BehaviorFileUploadStatus_OnComplete(String msg);
}
