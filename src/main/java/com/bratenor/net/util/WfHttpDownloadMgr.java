/*
 * Queues file downloads and runs them one at a time through WfHttpDownloader. Enqueue appends an
 * element and, when nothing is running, OnItemAdded starts the element at the head of the queue.
 * The completion callback removes the finished element by id, reports it to the observer, and
 * CheckQueue then starts the next element. Elements whose start throws are reported as general
 * errors, and all-complete is reported once the queue is empty. The queue and both flags are read
 * and changed under this object's monitor.
 */
package com.bratenor.net.util;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

public class WfHttpDownloadMgr implements WfHttpDownloaderObserverItf {

	private final static String mModule = "Download Mgr";

	/**
	 * Set by CancelAllDownloads and cleared by the next Enqueue. While it is set, CheckQueue
	 * returns without starting anything or reporting all-complete.
	 */
	private boolean mAllDownloadsCancelled = false;
	private boolean mDownloadInProgress = false;
	private WfHttpDownloader mDownloader = null;
	private ArrayList<DownloadQueueElement> mQueue = null;
	private WfHttpDownloadMgrObserverItf mObserver = null;
	/**
	 * Passed to each downloader. It is replaced by any positive value the observer returns before
	 * a start, and that value then sticks for later downloads.
	 */
	private int mDownloadTimeout = 60000;

	/**
	 * Ids start at 1 and grow with each Enqueue. Completions are matched to queue elements by this
	 * id, not by URL.
	 */
	private int mDownloaderCounter = 0;

	public static WfHttpDownloadMgr Create(WfHttpDownloadMgrObserverItf observer) {
		WfHttpDownloadMgr self = new WfHttpDownloadMgr(observer);
		self.Construct();
		return self;
	}

	/**
	 * Private constructor allows for easy checking and corrections in Construct() prior to finalizing the object.
	 */
	private WfHttpDownloadMgr(WfHttpDownloadMgrObserverItf observer) {
		mDownloadInProgress = false;
		mQueue = new ArrayList<DownloadQueueElement>();
		mObserver = observer;
	}

	/**
	 * Called immediately after constructor.
	 */
	private void Construct() {
	}

	/**
	 * The same target path may not appear twice in the queue, and that includes the element
	 * currently downloading; the same URL may be queued twice.
	 */
	public void Enqueue(String url, String fullPathName) throws WfException, IOException {
		DownloadQueueElement elem = DownloadQueueElement.Create(NextCounter(), url, fullPathName);
		
		synchronized (this) {
			DownloadQueueElement prev = GetByFullPathName(elem.GetFullPathName());
			if (null != prev)
				throw new WfException("Asked to save a downloaded file "
										+ "in the same place as another ("	+ fullPathName + ")");
			mAllDownloadsCancelled = false;
			if (4 <= WfLog.mLevel)
				WfLog.Debug(mModule, "Item added to download queue: ");
			if (4 <= WfLog.mLevel)
				WfLog.Debug(mModule, "  url  = " + url);
			if (4 <= WfLog.mLevel)
				WfLog.Debug(mModule, "  path = " + fullPathName);

			mQueue.add(elem);
			
			// Anything thrown while starting, including from the observer, is rethrown as a
			// WfException carrying the stack trace text.
			try {
				OnItemAdded();
			} catch (Throwable t) {
					mQueue.remove(0);
					throw new WfException("OnItemAdded failed: " + t.toString() + "\n"
																	+ WfLog.GetStackTraceString(t));
				
			}
		}
	}

	public void CancelAllDownloads() {
		synchronized (this) {
			// Because the queue is cleared, a completion callback that still arrives from the
			// dropped downloader finds no element and is only logged.
			if (mDownloadInProgress) {
				mDownloader.Cancel();
				mDownloader = null;
				mDownloadInProgress = false;
			}
			mQueue.clear();
			mAllDownloadsCancelled = true;
		}
	}

	/**
	 * When a new item (= request) is added to a queue, this function is called.
	 * If no other URL is currently downloaded, it will commence immediately.
	 * Otherwise it will start once current download is complete.
	 * @throws IOException 
	 */
	private void OnItemAdded() throws WfException, IOException {
		synchronized (this) {
			if (mDownloadInProgress)
				return;
		}
		
		int timeoutForNext = mObserver.WfHttpDownloadMgr_BeforeFileDownload();
		
		// The flag is checked again because it may have changed since the first check. The head is
		// started, which is the new item only if nothing was queued before it.
		synchronized (this) {
			if (!mDownloadInProgress) {
				// A zero or negative reply keeps the previous timeout; for example, 0 on the first
				// download keeps 60000.
				if (timeoutForNext > 0) {
					mDownloadTimeout = timeoutForNext;
				}
				
				DownloadQueueElement elem = mQueue.get(0);
				String url = elem.GetUrl();
				String file = elem.GetFullPathName();
				mDownloader = WfHttpDownloader.Create();
				// The element itself is the context, so HttpDownloader_OnDownloadComplete can find
				// it again by id.
				WfUnknownItf elemAsContext = elem;
				mDownloader.Start(url, file, this, mDownloadTimeout, elemAsContext);
				mDownloadInProgress = true;	
			}
		}
	}


	@Override
	public void HttpDownloader_OnDownloadComplete(String url, TWfHttpResult result, WfUnknownItf callerContext) {
		DownloadQueueElement elem = null;
		synchronized (this) {
			// A context not in the queue leaves the in-progress flag and downloader untouched.
			elem = GetAndRemove(callerContext);
			if (null != elem) {
				mDownloadInProgress = false;
				mDownloader = null;
			}
		}
		if (null != elem) {
			NotifyDownloadComplete(url, elem.GetFullPathName(), result);
		} else {
			if (2 <= WfLog.mLevel)
				WfLog.Warn(mModule, "Got download complete for a non-requested URL: " + url);
		}
		// This runs even for an unmatched completion. If a download is still in progress,
		// OnItemAdded returns early and CheckQueue returns without reporting anything.
		CheckQueue();
	}
	
	// Start the next queued download; report failed starts, and report completion when the queue is empty.
	private void CheckQueue() {
		// Each pass either starts a download and returns, breaks on an empty queue to report
		// all-complete, or drops a head that failed to start, reports it, and tries again. For
		// example, with [A, B] where A's start throws, A is reported as WF_HTTP_GENERAL_ERROR and
		// B is started.
		while (true) {
			DownloadQueueElement elem = null;			
			boolean hadItemToRequest = true;
			boolean requestFailure = false;
			synchronized (this) {
				if (mAllDownloadsCancelled) {
					return;
				}
				if (mQueue.isEmpty()) {
					hadItemToRequest = false;
				} else {
					try {
						OnItemAdded();
					} catch (Exception e) {
						elem = mQueue.remove(0);
						hadItemToRequest = true;
						requestFailure = true;
					}
				}				
			}
			
			if (!hadItemToRequest) {
				break;
			}			
			
			if (!requestFailure) {
				return;
			}			
			
			mObserver.WfHttpDownloadMgr_OnDownloadComplete(elem.GetUrl(), elem.GetFullPathName(), TWfHttpResult.WF_HTTP_GENERAL_ERROR);
		}

		mObserver.WfHttpDownloadMgr_OnAllDownloadsComplete();
	}

	@Override
	public void HttpDownloader_OnDownloadProgress(int byteCount, WfUnknownItf callerContext) {
	}

	@Override
	public void HttpDownloader_OnSizeDetected(int length, WfUnknownItf callerContext) {
	}

	@Override
	public void HttpDownloader_OnRedirect(String url, WfUnknownItf callerContext) {
	}

	private void NotifyDownloadComplete(String url, String fullPath, TWfHttpResult result) {
		mObserver.WfHttpDownloadMgr_OnDownloadComplete(url, fullPath, result);
	}

	private DownloadQueueElement GetAndRemove(WfUnknownItf callerContext) {
		// Throws ClassCastException if the context is not a DownloadQueueElement.
		DownloadQueueElement contextElem = DownloadQueueElement.UpCast(callerContext);
		synchronized (this) {
			DownloadQueueElement elem = null;
			int size = mQueue.size();
			for (int i=0; i<size; i++) {
				elem = mQueue.get(i);
				if (elem.GetId() == contextElem.GetId()) {
					mQueue.remove(i);
					return elem;
				}
			}
			return null;
		}
	}

	private DownloadQueueElement GetByFullPathName(String fullPathName) {
		synchronized (this) {
			DownloadQueueElement elem = null;
			int size = mQueue.size();
			for (int i=0; i<size; i++) {				
				elem = mQueue.get(i);
				String elemFullPathName = elem.GetFullPathName();
				// An exact, case-sensitive string match.
				if (elemFullPathName.equals(fullPathName)) {
					return elem;
				}						
			}
			return null;
		}
	}
	
	private int NextCounter() {
		synchronized (this) {
			++mDownloaderCounter;
			return mDownloaderCounter;
		}
	}
}
