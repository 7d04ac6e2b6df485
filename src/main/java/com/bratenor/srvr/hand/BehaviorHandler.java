/*
 * Produces the behavior report request and checks the server's answer to it. InitSpecificRequest
 * has the behavior manager fill the request that AllocateSpecificRequest created, and fails with a
 * WfException on a nonzero return code. HandleResponse passes the reply through
 * HandleGenericResponse and turns a nonzero status into a WfException. Otherwise it tells the
 * behavior manager that the report succeeded, while OnResponseFailure sends the same notification
 * marked as failed.
 */
package com.bratenor.srvr.hand;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.BehaviorReportDone;
import com.bratenor.hessian.WfHesLog;
import com.bratenor.logger.WfLog;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.xcpt.WfException;

import wefi.cl.ReqBehaviorV10;
import wefi.cl.ResBehaviorV10;

public class BehaviorHandler extends HandlerBase
{
  private ReqBehaviorV10 mRequest;
  private ResBehaviorV10 mResponse;
  
  private BehaviorMgrItf mBehaviorMgr;
  private BehaviorHandlerClientItf mClient;
  
  public static BehaviorHandler Create (BehaviorMgrItf behaviorMgr, BehaviorHandlerClientItf client)
  {
    BehaviorHandler self = new BehaviorHandler (behaviorMgr, client);
    
    return self;
  }
  
  
  @Override
  public void AllocateSpecificRequest () 
  {
    mRequest = new ReqBehaviorV10 ();
  }

  @Override
  public void InitSpecificRequest () throws WfException
  {
    // get behavior report data from behavior manager
    int err = mBehaviorMgr.BehaviorReport (mRequest);
    if (err != 0)
    {
      throw new WfException ("failed to get behavior report: " + err);  
    }
    WfHesLog.DoLog (mRequest);
  }

  @Override
  public void HandleResponse (Object response) throws WfException
  {
    mResponse = (ResBehaviorV10)response;
    WfHesLog.DoLog (mResponse);
    
    HandlerBaseClientItf client = mClient;
    
    HandleGenericResponse (client);
    
    int status = mResponse.getStatus ();
    // For status 5 with description "busy", the message is "Behavior response contains error
    // status 5. Server says: busy"; a null or empty description leaves off the second sentence. No
    // success notification is sent on this path.
    if (status != 0)
    {
      StringBuilder xcpt = new StringBuilder ();
      
      xcpt.append ("Behavior response contains error status ").append (status);
      String srvrSays = mResponse.getDesc ();
      
      if (srvrSays != null && srvrSays.length () > 0)
        xcpt.append (". Server says: ").append (srvrSays);
        
      throw new WfException (xcpt.toString ());
    }
    
    // notify subscribers that report has finished successfully
    NotifyReportDone (true);
    
    if (WfLog.mLevel >= 3)
    {
      WfLog.Info (mModule, "Behavior report succeeded");
    }
  }

  /**
   * Mirrors the success path in HandleResponse, so subscribers are also told when the report
   * failed.
   */
  @Override
  public void OnResponseFailure ()
  {
    // notify subscribers that report has finished with failure
    NotifyReportDone (false);
  }

  @Override
  public Object GetGenericRequest ()
  {
    return mRequest;
  }

  @Override
  public Object GetGenericResponse ()
  {
    return mResponse;
  }

  @Override
  public TServerTalkerProgress ProgressReportCode ()
  {
    return TServerTalkerProgress.STP_SEND_BEHAVIOR;
  }
  
  
  private BehaviorHandler (BehaviorMgrItf behaviorMgr, BehaviorHandlerClientItf client)
  {
    mBehaviorMgr = behaviorMgr;
    mClient = client;
    mRequest = null;
    mResponse = null;
  }
  
  /**
   * Each notification carries the local time at which the report ended, together with its outcome,
   * and is handed to the behavior manager's Notify.
   */
  private void NotifyReportDone (boolean succeeded)
  {
    TimeFactoryItf timeFactory = TimeGlobals.GetFactory ();
    BehaviorReportDone notifyObject = new BehaviorReportDone (timeFactory.LocalTime (), succeeded);
    
    mBehaviorMgr.Notify (notifyObject);
  }
  
  private static final String mModule = "ServerTalker";

}
