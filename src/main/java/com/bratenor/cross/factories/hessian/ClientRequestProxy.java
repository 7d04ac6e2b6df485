package com.bratenor.cross.factories.hessian;

import wefi.cl.RequestV10;

/*
 * This interface represents the remote WeFi server
 */
public interface ClientRequestProxy
{
  /**
   * WeFiHesClient reports a null return as WF_HES_CORRUPTED.
   */
  public Object handleMsgV10(RequestV10 request);

}
