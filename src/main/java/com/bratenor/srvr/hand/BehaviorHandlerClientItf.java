package com.bratenor.srvr.hand;

public interface BehaviorHandlerClientItf extends HandlerBaseClientItf
{
}
