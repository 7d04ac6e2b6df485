package com.bratenor.srvr.hand;

import com.bratenor.lang.WfUnknownItf;

public interface HandlerBaseClientItf extends WfUnknownItf
{
  /**
   * When Hessian handler works with sessions, and session ID seldom changes, this notifies client about new ID
   */
  public void HandlerBase_OnNewSessionId(String newSessionId);
}
