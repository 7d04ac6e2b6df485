package com.bratenor.behave;

import com.bratenor.lang.WfUnknownItf;

/**
 * Lets BehaviorMgr upload files. Completion is reported asynchronously through the status listener
 * passed to each request.
 */
public interface BehaviorFileUploadProviderItf extends WfUnknownItf {

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// A file upload request; the result is reported via the status listener
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	public abstract void BehaviorFileUploadProvider_UploadFile (String srcNullTermUTF8, String dstNullTermUTF8, BehaviorFileUploadStatusItf statusListener);

}
