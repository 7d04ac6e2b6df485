/*
 * Uploads a file to a URL for the behavior layer. Each upload allocates an HTTP client from the
 * network factory and calls UploadFile with a fixed timeout. It passes a WfFileUploadResult built
 * around the caller's status object as the data receiver. If UploadFile throws a WfException, the
 * status object is completed directly with the exception message.
 */
package com.bratenor.core.net;

import com.bratenor.behave.BehaviorFileUploadProviderItf;
import com.bratenor.behave.BehaviorFileUploadStatusItf;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfNetFactoryItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.xcpt.WfException;

public class WfFileUpload implements BehaviorFileUploadProviderItf
{
	/**
	 * 2 * 60 * 1000 = 120,000 milliseconds, which is two minutes for each upload.
	 */
	private static int FILE_UPLOAD_TIMEOUT_MILLI = 2 * 60 * 1000;
	//************************************************************************************************
	//	Construction
	//************************************************************************************************

	public static WfFileUpload Create
	(
	) 
	{
		WfFileUpload self = new WfFileUpload();

		return self;
	}

	//************************************************************************************************
	//	Implementation: 	BehaviorFileUploadProviderItf
	//************************************************************************************************

	public void BehaviorFileUploadProvider_UploadFile(String filePath, String url, BehaviorFileUploadStatusItf uploadStatus) { 
		WfNetFactoryItf factory = WfNetGlobals.GetFactory();
		// A new client is allocated for every upload, so concurrent uploads do not share a client
		// here.
		WfHttpClientItf httpClie = factory.AllocateHttpClient();
		
		WfFileUploadResult fup = WfFileUploadResult.Create(uploadStatus);

		WfHttpDataReceiverItf dataRcv = fup;
		
		try {
			httpClie.UploadFile(filePath, url, FILE_UPLOAD_TIMEOUT_MILLI, dataRcv);
		} catch (WfException x) {
			// This is the only place where the status is completed directly; any other outcome
			// reaches it through the receiver built above.
			uploadStatus.BehaviorFileUploadStatus_OnComplete(
					"HttpClient.UploadFile exception: " + x.getMessage());
		}
	}

	//************************************************************************************************
	//	Construction/Destruction
	//************************************************************************************************

	private WfFileUpload()
	{
	}
}
