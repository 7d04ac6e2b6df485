package com.bratenor.net;

import com.bratenor.lang.WfUnknownItf;

/**
 * Receives an HTTP request's response: the return code, each header, the body parts, then one
 * completion call. Each context is the one given with the request.
 */
public interface WfHttpDataReceiverItf extends WfUnknownItf
{
    THttpProgressDecision HttpDataReceiver_OnReturnCode(int retCode, String actualUrl, WfUnknownItf context);

    void HttpDataReceiver_OnFollowingRedirection(String redirectedUrl, WfUnknownItf context);

    THttpProgressDecision HttpDataReceiver_OnHeader(String key, String value, WfUnknownItf context);

    THttpProgressDecision HttpDataReceiver_OnBodyPart(byte[] buffer, int size, boolean last, WfUnknownItf context);

    void HttpDataReceiver_OnComplete(TWfHttpResult result, WfUnknownItf context);
}
