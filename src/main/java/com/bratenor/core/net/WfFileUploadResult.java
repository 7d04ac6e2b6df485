/*
 * Collects the HTTP status code and the body of one upload's response through the receiver
 * callbacks. On completion it turns them into a single message for the status object. Headers and
 * redirects are ignored, and every callback lets the transfer continue. The body buffer is never
 * cleared, so each object serves one request only.
 */
package com.bratenor.core.net;

import com.bratenor.behave.BehaviorFileUploadStatusItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpDataReceiverItf;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Receives the server's answer to one file upload and reports it to the upload's status object:
 * the answer's body when the upload succeeded, otherwise a description of the failure.
 */
class WfFileUploadResult implements WfHttpDataReceiverItf
{
	public static WfFileUploadResult Create(BehaviorFileUploadStatusItf uploadStatus)
	{
		WfFileUploadResult self = new WfFileUploadResult();
		self.mUploadStatus = uploadStatus;
		return self;
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnReturnCode(int retCode, String actualUrl, WfUnknownItf context)
	{
		// Kept for OnComplete. If no code arrives it stays 0, which OnComplete treats as a
		// failure.
		mReturnCode = retCode;
		return THttpProgressDecision.HPD_CONTINUE;
	}

	@Override
	public void HttpDataReceiver_OnFollowingRedirection(String redirectedUrl, WfUnknownItf context)
	{
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnHeader(String key, String value, WfUnknownItf context)
	{
		return THttpProgressDecision.HPD_CONTINUE;
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnBodyPart(byte[] buffer, int size, boolean last, WfUnknownItf context)
	{
		// Only the first size bytes of buffer are appended.
		mBody.write(buffer, 0, size);
		return THttpProgressDecision.HPD_CONTINUE;
	}

	@Override
	public void HttpDataReceiver_OnComplete(TWfHttpResult result, WfUnknownItf context)
	{
		String msg;
		// The transport result is checked first, then the status code, and only then is the body
		// decoded. Example: WF_HTTP_OK with code 404 gives "Upload failed: HTTP 404", while code
		// 201 passes and the body text is sent.
		if (result != TWfHttpResult.WF_HTTP_OK)
			msg = "Upload failed: " + result;
		else if (mReturnCode < 200 || mReturnCode > 299)
			msg = "Upload failed: HTTP " + mReturnCode;
		else
		{
			try
			{
				// UTF-8 is a charset every Java platform must support, so this catch is not
				// expected to run.
				msg = mBody.toString("UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				msg = "Upload failed: " + e;
			}
		}
		// Success and failure reach the status object through the same call; on success the
		// message is the raw body text.
		mUploadStatus.BehaviorFileUploadStatus_OnComplete(msg);
	}

	private WfFileUploadResult()
	{
	}

	private BehaviorFileUploadStatusItf mUploadStatus;
	private int mReturnCode;
	private ByteArrayOutputStream mBody = new ByteArrayOutputStream();
}
