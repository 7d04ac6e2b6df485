package com.bratenor.net;

import com.bratenor.lang.WfUnknownItf;

/**
 * Receiver of a WfNameResolverItf lookup. Android has no name resolver (NetFactory refuses to
 * allocate one), so no result callback is defined.
 */
public interface WfNameResolvingReceiverItf extends WfUnknownItf
{
}
