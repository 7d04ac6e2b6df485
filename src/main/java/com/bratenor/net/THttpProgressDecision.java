package com.bratenor.net;

/**
 * A data receiver's answer to each HTTP callback: go on with the request or stop it.
 */
public enum THttpProgressDecision
{
    HPD_CONTINUE,
    HPD_CANCEL
}
