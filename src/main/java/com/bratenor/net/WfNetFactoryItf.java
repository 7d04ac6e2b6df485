package com.bratenor.net;

import com.bratenor.lang.WfUnknownItf;

/**
 * Creates the platform's network objects.
 */
public interface WfNetFactoryItf extends WfUnknownItf {
    WfHttpClientItf AllocateHttpClient();
    /**
     * @param observer notified about socket events
     * @return a new socket
     */
    WfSocketItf AllocateSocket( WfSocketObserverItf observer);
    WfNameResolverItf AllocateNameResolver();
}
