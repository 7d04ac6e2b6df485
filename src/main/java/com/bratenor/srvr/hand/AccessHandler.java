/*
 * Builds and processes the access exchange with the server. AllocateSpecificRequest creates the
 * request, and InitSpecificRequest then fills in the operating-system code from the supplier, so
 * allocation must come first. HandleResponse passes the reply's host, ports, path and delay to the
 * client callback. It also stores the reply's UXT host, port and path, with a local-time entropy
 * value, under a runtime config key.
 */
package com.bratenor.srvr.hand;

import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.hessian.WfHesLog;
import com.bratenor.logger.WfLog;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TOsCode;
import com.bratenor.xcpt.WfException;

import wefi.cl.ReqAccessV10;
import wefi.cl.ResAccessV10;

public class AccessHandler extends HandlerBase
{
  private ReqAccessV10 mRequest;
  private ResAccessV10 mResponse;
  
  private ServerTalkerDataSupplierItf mSupplier;
  private AccessHandlerClientItf mClient;  
  private WfConfigItf mConfig;
  
  /**
   * Construction goes only through this factory; the private constructor stores the three
   * collaborators without checks.
   */
  public static AccessHandler Create (ServerTalkerDataSupplierItf supplier, AccessHandlerClientItf client, WfConfigItf config)
  {
    AccessHandler self = new AccessHandler (supplier, client, config);
    
    return self;
  }
  
  
  @Override
  public void AllocateSpecificRequest ()
  {
    mRequest = new ReqAccessV10 ();
  }

  @Override
  public void InitSpecificRequest () throws WfException
  {
    // The OS enum is sent in its integer form because the request field takes an int.
    TOsCode osCode = mSupplier.GetOsCode ();
    int osValue = osCode.FromEnumToInt ();
 
    mRequest.setOs (osValue);
    WfHesLog.DoLog (mRequest);
  }

  @Override
  public void HandleResponse (Object response) throws WfException
  {
    // A reply of any other type fails here with a ClassCastException, before anything is logged or
    // passed on.
    mResponse = (ResAccessV10)response;
    WfHesLog.DoLog (mResponse);
    
    // extract Access parameters
    String host = mResponse.getHost ();
    int port = mResponse.getPort ();
    int encPort = mResponse.getEncryptedPort ();
    String path = mResponse.getPath ();
    long delay = mResponse.getDelay ();
    
    // The client gets the results before the UXT values are stored, so it has already been
    // notified even if the config update fails.
    mClient.AccessHandler_OnResults (host, port, encPort, path, delay);
    
    // update UXT parms in config database
    UpdateUxtParams ();
    
    if (WfLog.mLevel >= 3)
    {
      WfLog.Info (mModule, "Access response succeeded");
    }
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
    return TServerTalkerProgress.STP_SEND_ACCESS;
  }
  
  private AccessHandler (ServerTalkerDataSupplierItf supplier, AccessHandlerClientItf client, WfConfigItf config)
  {
    mSupplier = supplier;
    mClient = client;
    mConfig = config;
  }

  private void UpdateUxtParams () throws WfException
  {
    String host = mResponse.getUxtHost();
    int port = mResponse.getUxtPort ();
    String path = mResponse.getUxtPath ();
    WfConfigKeyItf key = null;
    
    // open the containing key
    String keyName = "/wefi/runtime" + "/"  + "uxt";
    TimeFactoryItf factory = TimeGlobals.GetFactory ();
    long entropy = factory.LocalTime ();
    
    try
    {
      // If the key is missing, nothing is written and no warning is logged. A WfException from the
      // lookup, the open or any setter is only logged as a warning at level 2 or above and is not
      // rethrown.
      key = mConfig.GetItemByAbsolutePath (keyName);
      if (key != null)
      { 
        key.Open ();
        
        key.SetString ("path", path);
        key.SetInt32 ("port", port);
        key.SetString ("host", host);
        key.SetInt64 ("entropy", entropy);
      }
    }
    catch (WfException xcpt)
    {
      if (WfLog.mLevel >= 2)
      {
        WfLog.Warn (mModule, new StringBuilder ("Failed to set config value under ").append (keyName));
      }                 
    } 
    finally
    {
      // This runs whether the writes succeeded or not; Close skips a null key, which covers a
      // missing key and a lookup that threw.
      Close (key);
    }       
  }
  
  private static void Close (WfConfigKeyItf key)
  {
    if (key != null)
      key.Close ();
  }
  
  private static final String mModule = "ServerTalker";
  
}
