package com.bratenor.net;

import com.bratenor.lang.WfUnknownItf;

public interface WfSocketObserverItf extends WfUnknownItf
{
    /**
     * Called on the socket's own thread after WfSocketItf.StartAsynchronously.
     */
    void Socket_OnAsynchronousStart(WfUnknownItf context);
}
