package com.bratenor.net.util;

import com.bratenor.lang.WfByteArray;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfNetFactoryItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.WfSocketItf;
import com.bratenor.net.WfSocketObserverItf;
import com.bratenor.net.type.TSocketError;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;

import java.io.UnsupportedEncodingException;

/**
 * Opens connection to the given resource URL and measures download speed.
 * Downloading stops when the given duration has elapsed or no more data arrives.
 * The type of connection (Wi-Fi/cellular) on which download is to take place is
 * reported by the caller.
 * 
 */
public class WfBandwidthFinder implements WfSocketObserverItf {

	private static final String module = "BwFinder";

	// If we don't download at least this many bytes
	// then the measurement is rejected as an error.
	private static final int MIN_DATA = 250000;

	/**
	 * A run moves from IDLE to STARTING, then CANCELING if cancelled, then CLOSING_SOCKET and
	 * DONE. Nothing resets DONE to IDLE.
	 */
	private enum TBfsState {
		BFS_IDLE, BFS_STARTING, BFS_CONNECTING, BFS_SENDING, BFS_RECEIVING, BFS_CANCELING, BFS_CLOSING_SOCKET, BFS_DONE
	}

	private WfBandwidthFinderObserverItf mObserver;
	private WfUnknownItf mPlatformData;
	private WfUnknownItf mCallerContext;
	private WfSocketItf mSocket;
	private TConnType mConnType = TConnType.CNT_LAN;
	private TBfsState mState = TBfsState.BFS_IDLE;
	private TimeFactoryItf mTimeFactory;
	private long mStart;
	private long mDurationInMilliSeconds;
	private String mUrl;
	private String mHost;
	private int mPort;
	private String mPath;
	private WfByteArray mBuffer;
	private WfCurrentConnectionsStatusItf mCurrentConnectionsStatus;

	public static WfBandwidthFinder Create(WfBandwidthFinderObserverItf observer) throws WfException {
		WfBandwidthFinder self = new WfBandwidthFinder(observer);
		self.Construct();
		return self;
	}

	public void Start(String url, long durationInMilliSeconds, TConnType connType,
			WfCurrentConnectionsStatusItf currentConnectionsStatus, WfUnknownItf platformData,
			WfUnknownItf callerContext) throws WfException {
		// Only an IDLE instance may start, so each instance measures once. A second Start throws.
		synchronized (this) {
			if (mState != TBfsState.BFS_IDLE)
				throw new WfException("Bandwidth Finder already active");
			if (4 <= WfLog.mLevel)
				WfLog.Debug(module, "Starting. duration=" + durationInMilliSeconds);

			// Parsed first, so a bad URL throws while the state is still IDLE.
			BreakdownUrl(url);
			mDurationInMilliSeconds = durationInMilliSeconds;
			mConnType = connType;
			mCurrentConnectionsStatus = currentConnectionsStatus;
			mPlatformData = platformData;
			mCallerContext = callerContext;

			WfNetFactoryItf factory = WfNetGlobals.GetFactory();

			mSocket = factory.AllocateSocket(this);
			mState = TBfsState.BFS_STARTING;

			WfUnknownItf context = null;
			// The test itself runs later, in Socket_OnAsynchronousStart.
			mSocket.StartAsynchronously(context);
		}
	}

	/**
	 * Only marks the run as cancelled. The test thread sees this at its next IsActive check and
	 * closes the socket there.
	 */
	public void Cancel() {
		synchronized (this) {
			if (4 <= WfLog.mLevel)
				WfLog.Debug(module, "Canceling. state = " + mState);
			switch (mState) {
			case BFS_IDLE:
			case BFS_CANCELING:
			case BFS_CLOSING_SOCKET:
			case BFS_DONE:
				// Already being canceled/terminated
				break;
			default:
				mState = TBfsState.BFS_CANCELING;
				break;
			}
		}
	}

	@Override
	public void Socket_OnAsynchronousStart(WfUnknownItf context) {
		// Connect, send and receive all block on the callback's thread until the test ends.
		DoTheTest();
	}

	/**
	 * Private constructor allows for easy checking and corrections in Construct()
	 * prior to finalizing the object.
	 */
	private WfBandwidthFinder(WfBandwidthFinderObserverItf observer) {
		mObserver = observer;
	}

	/**
	 * Called immediately after constructor.
	 * 
	 * @throws WfException
	 */
	private void Construct() throws WfException {
		mTimeFactory = TimeGlobals.GetFactory();
		mBuffer = WfByteArray.Create(4096);
	}

	// Has Cell or WiFi connection changed?
	private boolean TestedConnectionStillValid() {
		boolean b1 = mCurrentConnectionsStatus.GetIsCellConnected();
		boolean b2 = mCurrentConnectionsStatus.GetHasWiFiIpConnection();
		// Valid only when the tested network is up and the other one is down. A CNT_LAN run is
		// never valid and always reports BWF_WRONG_CONN_TYPE.
		boolean cellTestValid = (mConnType == TConnType.CNT_CELL && b1 && !b2);
		boolean wiFiTestValid = (mConnType == TConnType.CNT_WIFI && b2 && !b1);
		return (cellTestValid || wiFiTestValid);
	}

	// Runs the test once the socket has been started asynchronously.
	private void DoTheTest() {
		// Each step reports its own failure to the observer, so later steps are skipped without
		// another callback.
		if (!Connect() || !SendRequest() || !ReceiveResponse())
			CloseSocket();
	}

	// Connect to server.
	private boolean Connect() {
		boolean connected = false;
		if (4 <= WfLog.mLevel)
			WfLog.Debug(module, "Connecting");

		if (IsActive()) {
			mObserver.BandwidthFinder_OnConnecting(mUrl, mConnType, mPlatformData, mCallerContext);
			if (IsActive()) {
				// The connect timeout is fixed at 5000 ms, independent of the measuring duration.
				boolean ok = mSocket.Connect(mHost, mPort, 5000);
				if ((IsActive()) && (!IsSocketError(ok, "Connect"))) {
					connected = true;
				}
			}
		}
		return connected;
	}

	// Send HTTP GET statement.
	private boolean SendRequest() {
		boolean sent = false;
		WfByteArray req = HttpRequest();
		if (null != req) {
			byte[] buf = req.GetArray();
			int len = req.GetLength();

			mObserver.BandwidthFinder_OnStartMeasuring(mUrl, mConnType, mPlatformData, mCallerContext);
			if (IsActive()) {
				if (4 <= WfLog.mLevel)
					WfLog.Debug(module, "Sending request");
				// Timing starts before the request is sent. The measured time therefore includes
				// sending and the server's first-byte delay.
				mStart = Now();
				boolean ok = mSocket.Send(buf, 0, len);
				if ((IsActive()) && (!IsSocketError(ok, "Send"))) {
					sent = true;
				}
			}
		}
		return sent;
	}

	// Receive or stop receiving data, then close the socket.
	// If enough data was received in spite of the fact that Cancel() has been called,
	// we'll also call the success callback.
	private boolean ReceiveResponse() {
		int bytes;
		int total = 0;
		if (4 <= WfLog.mLevel)
			WfLog.Debug(module, "Receiving response");
		byte[] buf = mBuffer.GetArray();
		int len = mBuffer.GetLength();

		// Receive data until the duration (dl_duration milliseconds) has elapsed
		// or Recv() returns zero or a negative value.
		long dl_duration = 0;
		do {
			// Each read waits at most for the rest of the duration (at least 1 ms, as 0 means no
			// limit), so a server that stops sending cannot hold the test past it.
			mSocket.SetSoTimeout((int) Math.max(1, mStart + mDurationInMilliSeconds - Now()));
			bytes = mSocket.Recv(buf, 0, len);
			if (0 < bytes) {
				// Cancellation is noticed only after a chunk arrives, so a silent server delays it
				// until Recv returns.
				if (!IsActive()) {
					return false;
				}
				total += bytes;
				// Only updated when data arrives. The loop then runs one chunk past the requested
				// duration at most.
				dl_duration = Now() - mStart;
			}
		} while ((bytes > 0) && (dl_duration <= mDurationInMilliSeconds));

		// Negative means a receive error, except for a read timeout, which ends the download as
		// the duration does. Zero is the normal end, since the request asks the server to close.
		if (IsSocketError((0 <= bytes || mSocket.GetLastError() == TSocketError.SRT_TIMEOUT), "Downloading"))
			return false;

		// Closed before the connection check, so a cancel arriving now has no effect on the
		// result.
		CloseSocket();

		TBandwidthFailure bwf = TBandwidthFailure.BWF_UNKNOWN_ERROR;
		boolean measuredOk = false;
		if (TestedConnectionStillValid()) {
			if (0 == total) {
				if (2 <= WfLog.mLevel)
					WfLog.Warn(module, "Got no data");
				bwf = TBandwidthFailure.BWF_TIMEOUT;
			} else if (total < MIN_DATA) {
				if (2 <= WfLog.mLevel)
					WfLog.Warn(module, "Not enough data. Got only " + total + ". At least " + MIN_DATA
							+ " are required.");
				bwf = TBandwidthFailure.BWF_TIMEOUT;
			} else {
				measuredOk = true;
			}
		} else {
			// Connection changed from Cell to WiFi or vice versa.
			if (1 <= WfLog.mLevel)
				WfLog.Err(module, "Failure: wrong conn type - Cell bw test on wifi or vice versa");
			bwf = TBandwidthFailure.BWF_WRONG_CONN_TYPE;
		}

		if (measuredOk) {
			// Bits per second over the whole run, e.g. 500000 bytes in 2000 ms gives
			// 1000*500000*8/2000 = 2000000. 1000L keeps the product in long.
			long bps = 1000L * total * 8 / dl_duration;
			if (4 <= WfLog.mLevel)
				WfLog.Debug(module, "Measured " + bps + " bits/sec (" + total + " bytes in " + dl_duration + " ms)");
			mObserver.BandwidthFinder_OnSuccess(bps, mConnType, mPlatformData, mCallerContext);
		} else {
			mObserver.BandwidthFinder_OnFailure(bwf, mConnType, mPlatformData, mCallerContext);
		}
		// True even on failure, because the observer has already been told the outcome.
		return true;
	}

	// Return millisecond time stamp.
	private long Now() {
		return mTimeFactory.LocalTime();
	}

	// Return true and report a failure if we have a socket error, false otherwise.
	private boolean IsSocketError(boolean ok, String subject) {
		// Every failed operation triggers exactly one OnFailure callback here.
		boolean error = false;
		if (!ok) {
			error = true;
			if (2 <= WfLog.mLevel)
				WfLog.Warn(module, "Bandwidth test failed on operation: " + subject + ", Error="
						+ mSocket.GetLastError() + ", text=" + mSocket.GetLastErrorString());
			TBandwidthFailure bwf = TSocketError2TBandwidthError(mSocket.GetLastError());
			mObserver.BandwidthFinder_OnFailure(bwf, mConnType, mPlatformData, mCallerContext);
		}
		return error;
	}

	// Return an HTTP GET statement in the form of a byte array.
	private WfByteArray HttpRequest() {
		StringBuilder sb = new StringBuilder("");
		sb.append("GET " + mPath + " HTTP/1.1\r\n");
		sb.append("Host: " + mHost + "\r\n");
		sb.append("User-Agent: WeFiTester/1.0\r\n");
		// Makes the server end the stream, so Recv returns 0 once the body is done.
		sb.append("Connection: close\r\n");
		sb.append("Accept: */*\r\n");
		sb.append("\r\n");
		String str = sb.toString();
		WfByteArray arr = null;
		try {
			// If encoding fails the result is null, and SendRequest then returns false.
			arr = WfStringUtils.GetBytes(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (1 <= WfLog.mLevel)
				WfLog.Err(module, "Could not convert request to bytes");
		}
		return arr;
	}

	// Set socket connect address and GET path.
	private void BreakdownUrl(String url) throws WfException {
		final String protocol = "http://";
		int pathStartsAt = -1;
		int firstSlash = protocol.length();
		// The URL must be non-null and at least 7 characters, since substring would throw
		// otherwise. The prefix is matched case-insensitively.
		if (0 != protocol.compareToIgnoreCase(url.substring(0, firstSlash)))
			throw new WfException("URL is bad or not supported: Does not start with \"" + protocol + "\"");

		int slashIdx = url.indexOf('/', firstSlash);
		if (0 <= slashIdx) {
			pathStartsAt = slashIdx;
		} else {
			pathStartsAt = url.length();
		}

		// Set host and port to be used for socket connection
		BreakdownHost(url, firstSlash, pathStartsAt);

		if (0 <= slashIdx) {
			mPath = url.substring(pathStartsAt, url.length());
		} else {
			mPath = "/";
		}
		mUrl = url;
	}

	private void BreakdownHost(String addr, int begin, int end) throws WfException {
		// A colon found after end lies in the path and does not count as a port.
		int colonIdx = addr.indexOf(':', begin);
		if (0 > colonIdx || colonIdx >= end) {
			// No port defined
			mHost = addr.substring(begin, end);
			mPort = 80;
		} else {
			// Port defined
			mHost = addr.substring(begin, colonIdx);
			String portStr = addr.substring(colonIdx + 1, end);
			try {
				mPort = Integer.parseInt(portStr);
			} catch (NumberFormatException ex) {
				throw new WfException("Bad URL: Port is not an integer");
			}

			// Ports must be in 1..65535.
			if (mPort < 1 || mPort > 0xFFFF)
				throw new WfException("Illegal port");
		}
		if (mHost.length() <= 0)
			throw new WfException("Host is missing");
	}

	// Return true while the test runs; on cancellation close the socket and return false.
	private boolean IsActive() {
		// The lock is released before closing, so Cancel is never blocked behind a slow Close.
		synchronized (this) {
			switch (mState) {
			case BFS_IDLE:
			case BFS_CLOSING_SOCKET:
			case BFS_DONE:
				return false;
			case BFS_CANCELING:
				break;
			default:
				return true;
			}
		}
		CloseSocket();
		return false;
	}

	/**
	 * BFS_CLOSING_SOCKET marks that a close has begun, so concurrent callers return without
	 * closing the socket again.
	 */
	private void CloseSocket() {
		synchronized (this) {
			switch (mState) {
			case BFS_IDLE:
			case BFS_CLOSING_SOCKET:
			case BFS_DONE:
				// Already pretty dead
				return;
			default:
				mState = TBfsState.BFS_CLOSING_SOCKET;
				break;
			}
		}
		if (4 <= WfLog.mLevel)
			WfLog.Debug(module, "Closing socket");
		// Called outside the lock so that Cancel and IsActive are not blocked while it runs.
		mSocket.Close();
		if (4 <= WfLog.mLevel)
			WfLog.Debug(module, "Socket closed");
		synchronized (this) {
			mState = TBfsState.BFS_DONE;
		}
	}

	/**
	 * Socket errors that have no matching failure map to BWF_UNKNOWN_ERROR.
	 */
	private static TBandwidthFailure TSocketError2TBandwidthError(TSocketError socketError) {
		TBandwidthFailure bwf;
		switch (socketError) {
		case SRT_CONNECTION_REFUSED:
			bwf = TBandwidthFailure.BWF_CONNECTION_REFUSED;
			break;
		case SRT_RESOLVE:
			bwf = TBandwidthFailure.BWF_CANNOT_RESOLVE_HOST;
			break;
		case SRT_TIMEOUT:
			bwf = TBandwidthFailure.BWF_TIMEOUT;
			break;
		case SRT_GENERAL_ERROR:
			bwf = TBandwidthFailure.BWF_UNKNOWN_ERROR;
			break;
		default:
			bwf = TBandwidthFailure.BWF_UNKNOWN_ERROR;
			break;
		}
		return bwf;
	}

}
