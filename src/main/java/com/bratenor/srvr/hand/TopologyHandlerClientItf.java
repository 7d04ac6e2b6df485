package com.bratenor.srvr.hand;

public interface TopologyHandlerClientItf extends HandlerBaseClientItf
{
}
