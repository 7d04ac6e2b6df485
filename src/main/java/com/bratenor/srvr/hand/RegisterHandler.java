/*
 * Builds a registration request, sends it, and reports the result to a client. InitSpecificRequest
 * uses mRequest, so AllocateSpecificRequest must run first. It asks the data supplier to fill a
 * RegisterData object, then copies those values into the request together with two identifiers.
 * For each identifier, a key already stored in the volatile params wins over a freshly hashed one.
 * HandleResponse checks the status and CNC, then hands the client the CNC and the identifiers
 * chosen during request setup. A response handled before InitSpecificRequest would therefore pass
 * nulls.
 */
package com.bratenor.srvr.hand;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfVolatileParamsItf;
import com.bratenor.hessian.WfHesLog;
import com.bratenor.hessian.WfPacketFieldHash;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.logger.WfLog;
import com.bratenor.srvr.DataSetterRegisterAndConnectItf;
import com.bratenor.srvr.DataSetterRegisterItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.TServerTalkerProgress;
import com.bratenor.xcpt.WfException;

import wefi.cl.ReqRegisterV10;
import wefi.cl.ResRegisterV10;

/**
 * Implements Hessian protocol requests and results processing
 * 
 **/
public class RegisterHandler extends RegisterAndConnect
{
	private static final String mModule = "ServerTalker";
	private ReqRegisterV10 mRequest;
	private ResRegisterV10 mResponse;
	private ServerTalkerDataSupplierItf mDataSupplier;
  private RegisterHandlerClientItf mClient;
  private String mUniqueId;
  private String mMobileEquipmentId;
  
  public static RegisterHandler Create(ServerTalkerDataSupplierItf dataSupplier, RegisterHandlerClientItf client)
  {
  	RegisterHandler self = new RegisterHandler(dataSupplier, client);
  	return self;
  }
  
  private RegisterHandler(ServerTalkerDataSupplierItf dataSupplier, RegisterHandlerClientItf client)
  {
  	mDataSupplier = dataSupplier;
  	mClient = client;
  	mRequest = null;
  	mResponse = null;
  }

  public void AllocateSpecificRequest()
  {
  	mRequest = new ReqRegisterV10();
  }

  public void InitSpecificRequest() throws WfException
  {
	  // A new container for each request, so nothing from earlier registrations carries over.
	  RegisterData data = new RegisterData(mDataSupplier);
	  
	  // Fills data container
	  DataSetterRegisterItf dataItf = data;
	  mDataSupplier.GetRegisterData(dataItf);
	  
	  // OS info is the only supplier value checked here; every other value is copied as it is,
	  // nulls included.
	  if (data.mOsInfo == null)
  			throw new WfException("Register: Os info was not set, or not supported for this platform");
		
	  // The same object is reused through its wider interface so the inherited flag logic can add
	  // flags to data.mFlags before they are copied below.
	  DataSetterRegisterAndConnectItf commonItf = dataItf;
		this.AddKnownSetupFlags(commonItf);

	  mRequest.setCampaign(data.mCampaign);		  
	  mRequest.setFlags(data.mFlags);		// Setup flags unique to REGISTRATION
	  // The uniqueIdHash field is given the mobile equipment identifier, and subscriberId on the
	  // next line gets the unique ID; both are also stored in fields for HandleResponse.
	  mRequest.setUniqueIdHash(this.GetMobileEquipmentId(data));
	  mRequest.setSubscriberId(this.GetUniqueId(data));
	  
	  mRequest.setTag(data.mInstallationTag);
	  // Hashing errors are caught inside, so the request can go out without an IMEI hash.
	  this.SetImei(data);

	  mRequest.setManuf(data.mManuf);
	  mRequest.setModel(data.mModel);
	  mRequest.setOsInfo(data.mOsInfo);
	  mRequest.setResX(data.mResX);
	  mRequest.setResY(data.mResY);
	  mRequest.setWefiVer(CoreFactory.GetWeFiVer());
	  mRequest.setSecSinceInst(data.mSecSinceInst);

    WfHesLog.DoLog(mRequest);
  }

  private String GetUniqueId(RegisterData data) throws WfException
  {
  	WfVolatileParamsItf volParams = CoreFactory.GetVolatileParams();
  	// A stored non-empty key is always used as it is. Only when the key is null or empty is the
  	// hash computed here, and any hashing exception then stops request setup.
  	mUniqueId = volParams.GetServerRegisterKey();
  	if (mUniqueId != null && mUniqueId.length() != 0)
  	{
      // When logging is verbose enough, the hash is still computed just to compare it. A failed
      // hash leaves calcId empty, which also counts as a mismatch and only produces a warning.
      if (WfLog.mLevel >= 2)
      {
      	String calcId = WfStringUtils.NullString();
    		// Issue warning if result from hashing changes the stored unique ID
    		try
    		{
      	  calcId = GetHashedUniqueId(data);
    		}
    		catch (WfException wex)
    		{
    			// Failed getting unique ID, leave 'calcId' empty
    		}
    		
    		if (calcId == null || calcId.compareTo(mUniqueId) != 0)
    		{
            if (WfLog.mLevel >= 2)
              WfLog.Warn(mModule, "Got different registration unique ID than used before. Using old one.");    			    			
        }
      }
  	}
  	else
  	{
  		// Get unique ID now
  		mUniqueId = GetHashedUniqueId(data);
  	}
  	
  	return mUniqueId; // Value to use
  }
  
  private String GetMobileEquipmentId(RegisterData data) throws WfException
  {
    WfVolatileParamsItf volParams = CoreFactory.GetVolatileParams();
    // Same rule as GetUniqueId, but it reads the mobile register key and hashes the mobile
    // equipment ID.
    mMobileEquipmentId = volParams.GetServerMobileRegisterKey();
    if (mMobileEquipmentId != null && mMobileEquipmentId.length() != 0)
    {
      if (WfLog.mLevel >= 2)
      {
        String calcId = WfStringUtils.NullString();
        // Issue warning if result from hashing changes the stored mobile equipment ID
        try
        {
          calcId = GetHashedMobileEquipmentId(data);
        } catch (WfException wex)
        {
          // Failed getting mobile equipment ID, leave 'calcId' empty
        }

        if (calcId == null || calcId.compareTo(mMobileEquipmentId) != 0)
        {
          if (WfLog.mLevel >= 2)
            WfLog.Warn(mModule, "Got different registration Mobile Equipment Id than used before. Using old one.");
        }
      }
    } else
    {
      // Get mobile equipment ID now
      mMobileEquipmentId = GetHashedMobileEquipmentId(data);
    }

    return mMobileEquipmentId; // Value to use
  }
  
  
  private static String GetHashedUniqueId(RegisterData data) throws WfException
  {
  	// Both hash helpers call the same function and differ only in which raw value they hash.
  	return WfPacketFieldHash.ClientUniqueIdHash(data.mUniqIdStr);
  }
 
  private static String GetHashedMobileEquipmentId(RegisterData data) throws WfException
  {
    return WfPacketFieldHash.ClientUniqueIdHash(data.mMobileEquipmentId);
  }
 
  /**
   * The raw mobile equipment ID is hashed a second time with the IMEI hash, separate from the
   * identifier hash used above.
   */
  private void SetImei(RegisterData data)
  {
    try
    {
      String hashedImei = WfPacketFieldHash.ImeiHash(data.mMobileEquipmentId);
      mRequest.setImeiHash(hashedImei);
    }
    catch (Exception ex)
    {
      if (WfLog.mLevel >= 2)
        WfLog.Warn(mModule, "Failed to hash IMEI:" + ex.toString());
    }
  }

  public void HandleResponse(Object response) throws WfException
  {
    // An object of another type makes this cast throw ClassCastException, which is not a
    // WfException.
    mResponse = (ResRegisterV10) response;

    WfHesLog.DoLog(mResponse);
    
    int status = mResponse.getStatus();
    // Any status other than 0 fails; the client is notified only when the status is 0 and the CNC
    // is non-zero.
    if (status != 0)
    	throw new WfException("Registration failed: status = " + status);
    	
    int cnc = mResponse.getCnc();
    // A CNC of 0 is treated as invalid even when the status reports success.
    if (cnc == 0)
    	throw new WfException("Corrupted registration response: CNC is 0");
    
    // Notify client about registration results
    mClient.RegisterHandler_OnResults(cnc, mUniqueId, mMobileEquipmentId);
    
    if (WfLog.mLevel >= 3)
      WfLog.Info(mModule, "Register succeeded");

  }

  public Object GetGenericRequest()
  {
  	return mRequest;
  }

  public Object GetGenericResponse()
  {
  	return mResponse;
  }
  
  public TServerTalkerProgress ProgressReportCode()
  {
  	// Fixed progress stage that a caller can report while this exchange runs.
  	return TServerTalkerProgress.STP_SEND_REGISTER;
  }
}
