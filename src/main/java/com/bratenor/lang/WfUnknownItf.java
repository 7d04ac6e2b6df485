package com.bratenor.lang;

/**
 * Common root of the objects that travel through untyped holders (observer data, queues, caches).
 * The receiver casts it back to the type it expects.
 */
public interface WfUnknownItf {

	default WfUnknownItf ToUnknown() {
		return this;
	}
}
