package com.bratenor.srvr.hand;

import com.bratenor.lang.WfStringUtils;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.xcpt.WfException;

import wefi.cl.RequestV10;
import wefi.cl.ResponseV10;

/**
 * Base for handlers of the "handleMsgV10" call. Subclasses allocate and fill a RequestV10, and
 * VerifyResponse turns the response error code into a session ID or an exception.
 */
public abstract class HandlerBase implements HessianHandlerItf
{
  // Error strings
	public static final String sessionExpired = "Session expired";			// Error string common for ALL handlers
	
  // Attributes
	private String mRequestSessionId;       // Session ID sent in the request
  private boolean mSessionIdChange;
	
	public abstract void AllocateSpecificRequest();
	public abstract void InitSpecificRequest() throws WfException;
	
	protected HandlerBase()
	{
	  mRequestSessionId = null;
	  mSessionIdChange = false;
	}

	public String GetMethodName()
	{
		return "handleMsgV10";
	}
	
	public RequestV10 GetRequest()
	{
		return (RequestV10)this.GetGenericRequest();
	}
	
	public ResponseV10 GetResponse()
	{
		return (ResponseV10)this.GetGenericResponse();
	}

	public void InitRequest(ServerTalkerDataSupplierItf dataSetter, String sessionId) throws WfException
	{
		// This must come first, because GetRequest casts whatever the subclass returned from
		// GetGenericRequest.
		this.AllocateSpecificRequest();
		
		RequestV10 request = this.GetRequest();

		// Fill session ID
		request.setSessionId(sessionId);

		this.InitSpecificRequest();

		// This is stored only after InitSpecificRequest returns. If that throws, the previous ID
		// and change flag are kept.
		mRequestSessionId = sessionId;  // Remember what was set in request
		mSessionIdChange = false; // No change yet
	}

	public void OnResponseFailure()
	{
	  // Nothing here
	}

  /**
   * A null client is allowed. The change is still recorded, but nobody is notified.
   */
  protected void HandleGenericResponse(HandlerBaseClientItf client) throws WfException
  {
  	// Verify successful response and get the session ID from it
  	String sessionId = this.VerifyResponse(false);
  	
  	// Session ID changed? notify to client
  	if (mSessionIdChange && client != null)
  		client.HandlerBase_OnNewSessionId(sessionId);
  }	

  public void VerifyNoError() throws WfException
  {
  	// Just check for no errors in response
  	this.VerifyResponse(true);
  }
  
  /**
   * Error 0 is success, 1 means session expired and any other code throws with the code in the
   * message. With checkOnly set, the session ID is neither read nor compared.
   */
  private String VerifyResponse(boolean checkOnly) throws WfException
  {
  	String sessionId;
  	
    ResponseV10 response = this.GetResponse();

    // Check the error code of the response
    switch (response.getError()) 
    {
      case 0:
      	// If 'checkOnly' then don't bother about the session ID
      	if (checkOnly)
      	  sessionId = WfStringUtils.NullString();
      	else
      	{
          // Check the session ID is returned
        	sessionId = response.getSessionId();
        	if (sessionId == null)
        		throw new WfException("Session ID is null");
        	
          // Check if session ID changed. Sometimes it may be
          if (mRequestSessionId == null || !mRequestSessionId.equals(sessionId))
          	mSessionIdChange = true;
      	}
        
        return sessionId; // OK
        
      case 1:
        throw new WfException(sessionExpired); // applies to: handleMsgV10 only

      default:
        throw new WfException("Server response has an unknown error: " + response.getError());
    }	
  }
  
}
