/*
 * Start writes the body to "<target>.part" through a client from the net factory, which follows
 * redirections and then drives the receiver callbacks: return code, headers, body parts and
 * completion. Each body part is appended to the temporary file and reported as progress; at
 * completion a successful transfer with a 2xx code closes that file and renames it over the
 * target, and any other outcome closes and deletes it. Cancel may come from another thread: it
 * sets a flag read under the object's lock, each callback checks it first, and after it the
 * observer gets no completion call.
 */
package com.bratenor.net.util;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.xcpt.WfException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads one URL into a file through the platform's HTTP client. The body goes to a temporary
 * file that replaces the target only when the download succeeded.
 */
public class WfHttpDownloader implements WfHttpDataReceiverItf
{
	private final static String mModule = "HttpDownloader";

	private WfHttpClientItf mClient;
	private WfHttpDownloaderObserverItf mObserver;
	private WfUnknownItf mCallerContext;
	private String mUrl;
	private String mFullPathName;
	private File mTempFile;
	private FileOutputStream mOut;
	/**
	 * Kept for the completion check, because a transfer reported OK may still carry a non-2xx
	 * code.
	 */
	private int mRetCode;
	private int mByteCount;
	private boolean mCancelled;

	public static WfHttpDownloader Create()
	{
		return new WfHttpDownloader();
	}

	public void Start(String url, String fullPathName, WfHttpDownloaderObserverItf observer, int timeout,
			WfUnknownItf callerContext) throws WfException, IOException
	{
		mUrl = url;
		mFullPathName = fullPathName;
		mObserver = observer;
		mCallerContext = callerContext;
		// For target "/data/x/a.bin" the body goes to "/data/x/a.bin.part".
		mTempFile = new File(fullPathName + ".part");
		File dir = mTempFile.getParentFile();
		if (dir != null)
			dir.mkdirs();
		// A file that cannot be opened throws IOException to the caller before any client exists.
		mOut = new FileOutputStream(mTempFile);
		try
		{
			mClient = WfNetGlobals.GetFactory().AllocateHttpClient();
			mClient.FollowRedirection(true);
			mClient.IssueHttpGet(url, this, timeout, null, null);
		}
		catch (WfException e)
		{
			// The open temporary file is closed and deleted before the error goes back to the
			// caller.
			CloseAndDelete();
			throw e;
		}
	}

	public void Cancel()
	{
		WfHttpClientItf client;
		synchronized (this)
		{
			mCancelled = true;
			client = mClient;
		}
		if (client != null)
			client.Cancel();
		CloseAndDelete();
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnReturnCode(int retCode, String actualUrl, WfUnknownItf context)
	{
		mRetCode = retCode;
		// Any code outside 200-299, such as 404, stops the transfer here.
		return (IsCancelled() || !WfNetUtils.isHttpOk(retCode)) ? THttpProgressDecision.HPD_CANCEL : THttpProgressDecision.HPD_CONTINUE;
	}

	@Override
	public void HttpDataReceiver_OnFollowingRedirection(String redirectedUrl, WfUnknownItf context)
	{
		if (!IsCancelled())
			mObserver.HttpDownloader_OnRedirect(redirectedUrl, mCallerContext);
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnHeader(String key, String value, WfUnknownItf context)
	{
		if (IsCancelled())
			return THttpProgressDecision.HPD_CANCEL;
		if (key != null && value != null && key.equalsIgnoreCase("Content-Length"))
		{
			try
			{
				// A length that is no int, such as "3000000000", is not reported.
				mObserver.HttpDownloader_OnSizeDetected(Integer.parseInt(value.trim()), mCallerContext);
			}
			catch (NumberFormatException e)
			{
				// no size to report
			}
		}
		return THttpProgressDecision.HPD_CONTINUE;
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnBodyPart(byte[] buffer, int size, boolean last, WfUnknownItf context)
	{
		if (IsCancelled())
			return THttpProgressDecision.HPD_CANCEL;
		try
		{
			if (size > 0)
				mOut.write(buffer, 0, size);
		}
		catch (IOException e)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(mModule, "Failed to write " + mTempFile + ": " + e.toString());
			return THttpProgressDecision.HPD_CANCEL;
		}
		mByteCount += size;
		mObserver.HttpDownloader_OnDownloadProgress(mByteCount, mCallerContext);
		return THttpProgressDecision.HPD_CONTINUE;
	}

	@Override
	public void HttpDataReceiver_OnComplete(TWfHttpResult result, WfUnknownItf context)
	{
		if (IsCancelled())
			return;
		// Example: the client reports OK but the code was 404, so the result becomes a general
		// error.
		if (result == TWfHttpResult.WF_HTTP_OK && !WfNetUtils.isHttpOk(mRetCode))
			result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
		if (result == TWfHttpResult.WF_HTTP_OK)
		{
			try
			{
				mOut.close();
				File target = new File(mFullPathName);
				// The old target is removed first, since File.renameTo may fail when the
				// destination exists.
				target.delete();
				if (!mTempFile.renameTo(target))
					result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
			}
			catch (IOException e)
			{
				result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
			}
		}
		if (result != TWfHttpResult.WF_HTTP_OK)
			CloseAndDelete();
		mObserver.HttpDownloader_OnDownloadComplete(mUrl, result, mCallerContext);
	}

	private synchronized boolean IsCancelled()
	{
		return mCancelled;
	}

	private void CloseAndDelete()
	{
		try
		{
			if (mOut != null)
				mOut.close();
		}
		catch (IOException e)
		{
			// nothing more to do with it
		}
		if (mTempFile != null)
			mTempFile.delete();
	}
}
