/*
 * A readable AP cache that also reports whether it is updating, builds a server request and
 * applies the server's response.
 */
package com.bratenor.cache;

import wefi.cl.CommCacheReq;
import wefi.cl.CommCacheRes;

public interface CommunityCacheItf extends ApReadCacheItf
{
    boolean                            IsUpdating();
    CommCacheReq                       BuildServerRequest(boolean bMustRequest);
    void                               HandleServerResponse(CommCacheRes response);
}
