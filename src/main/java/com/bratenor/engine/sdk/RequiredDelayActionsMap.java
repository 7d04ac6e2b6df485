package com.bratenor.engine.sdk;

import com.bratenor.sdk.common.WeFiRequests;

import java.util.EnumMap;

/**
 * When each of the rate-limited requests (Wi-Fi on or off, scan refresh) was last carried out. A
 * request is carried out again only after its delay, or once the engine reported its result and
 * the mark was cleared.
 */
public class RequiredDelayActionsMap
{
	/** How long a request is not repeated while its result is awaited. */
	private static final long MIN_DELAY_MILLIS = 10000;
	private final EnumMap<WeFiRequests, Long> m_lastTime = new EnumMap<WeFiRequests, Long>(WeFiRequests.class);

	/**
	 * Marks the request as carried out now and returns true, unless it was carried out less than
	 * MIN_DELAY_MILLIS ago.
	 */
	public synchronized boolean tryStart(WeFiRequests req) {
		long now = System.currentTimeMillis();
		Long last = m_lastTime.get(req);
		if (last != null && now - last < MIN_DELAY_MILLIS)
			return false;
		m_lastTime.put(req, now);
		return true;
	}

	/**
	 * The request's result arrived: it may be carried out again at once.
	 */
	public synchronized void clear(WeFiRequests req) {
		m_lastTime.remove(req);
	}
}
