/*
 * Runs one Hessian remote call off the caller's thread and reports the outcome to a response
 * handler. Send stores the URL, method, request, handler and context in fields, builds the proxy
 * on the calling thread, and then submits the object to its thread pool. onRun later reads those
 * fields on the worker thread, makes the call and hands the result back. Cancel only sets a
 * volatile flag that onRun checks before the callback.
 */
package com.bratenor.cross.factories.hessian;

import com.caucho.hessian.HessianException;
import com.caucho.hessian.client.HessianProxyFactory;
import com.bratenor.hessian.THesResult;
import com.bratenor.hessian.WfHesClientItf;
import com.bratenor.hessian.WfHesResponseHandlerItf;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import wefi.cl.RequestV10;

public class WeFiHesClient extends WeFiRunnable implements WfHesClientItf
{
  private static final String mModule = "WeFiHesClient";

  private String 			           mUrl = null;
  private String 			           mMethod = null;
  private Object 			           mRequest = null;
  private WfHesResponseHandlerItf  mResponseHandler = null;
  private WfUnknownItf		         mContext = null;

  private HessianProxyFactory      mFactory = null;  // This object knows how to generate proxies
  private ClientRequestProxy  	   mProxy = null;    // Our proxy to the hessian server
  private volatile boolean			             mCancelled = false;


  public WeFiHesClient() 
  {
	  // Registers with the HES_CLIENT pool under this module's name.
	  super(PoolExecutor.HES_CLIENT, mModule);
  }  

  // Starts the hessian transaction on the thread pool
  @Override
  public void Send(String url, String method, Object request, WfHesResponseHandlerItf responseHandler, long timeoutMilliSeconds, WfUnknownItf platformData, WfUnknownItf context)
                                                       throws WfException
  {				
    mUrl = url;				
    mMethod = method;
    mRequest = request;
    mResponseHandler = responseHandler;
    mContext = context;
    LogRequest();
    // Errors in creating the proxy surface here as WfException, before any work is submitted.
    initHessianProxy(timeoutMilliSeconds);
    submitOnThreadPool();
  }

  @Override
  public void Cancel() 
  {
	  // Does not interrupt a call already in progress. It only stops the handler from being
	  // notified, and only if it is set before onRun reaches its check.
	  mCancelled = true;		
  }	

  //=============================================================================
  // Hessian communication
  // We are running in the context of the worker thread
  //=============================================================================

  @Override
  public void onRun()
  {
    String                err = null;
    THesResult            result = THesResult.WF_HES_CORRUPTED;   // Pessimistic default
    Object			            response = null;
				
    try {  
      // Any other method name makes no network call and is reported as a failure.
      if (mMethod.equals("handleMsgV10"))
      {
        response = mProxy.handleMsgV10((RequestV10) mRequest);
      }
      else
      {
        err = "Hessian method \"" + mMethod + "\" is not supported";
      }      	
    }	
    catch (HessianException he)
    {
      err = "Failed to call hessian method \"" + mMethod + "\": " + he.toString();
    }
    catch(Exception e) 
    {
      err = "Failed to call hessian method \"" + mMethod + "\": " + e.toString();
    }

    // A null response counts as a failure even when no exception was thrown.
    if (response!=null) result = THesResult.WF_HES_OK;
    if(result != THesResult.WF_HES_OK) WfLog.Err(mModule, err);
	  // report to client unless cancelled
    if (!mCancelled)
    {
      // The handler is called on the worker thread, not on the thread that called Send.
      mResponseHandler.OnHessianResponse(this, result, response, mContext);
    }			
  }

  private void initHessianProxy(long timeoutMilliSeconds) throws WfException
  {
    try 
    {
      mFactory = new HessianProxyFactory();
      // Use fixed-length HTTP posts instead of chunked ones
      mFactory.setChunkedPost(false);
      // Disable debugging of hessian issues
      mFactory.setDebug(false); 				
      // Set request timeout in milliseconds
      mFactory.setReadTimeout(timeoutMilliSeconds);

      // The proxy implements ClientRequestProxy, so calling its handleMsgV10 sends the request to
      // mUrl over HTTP.
      mProxy = (ClientRequestProxy)mFactory.create(ClientRequestProxy.class, mUrl);
    }
    catch(Throwable t)
    {
      // Catching Throwable also turns errors such as a malformed URL into WfException.
      throw new WfException(t.toString()); 	
    }  		
  }

  private void LogRequest()
  {
    // 4 is the debug log level
    if (WfLog.mLevel>=4)
    {
      String req = "null";
      if (mRequest!=null)
       req = mRequest.getClass().getName();
      WfLog.Debug(mModule,"Asked to send request:");				
      WfLog.Debug(mModule,"  url     = " + mUrl);
      WfLog.Debug(mModule,"  method  = " + mMethod);
      WfLog.Debug(mModule,"  request = " + req);
    }
  }

}
