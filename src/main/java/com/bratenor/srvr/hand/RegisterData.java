/*
 * Collects the values a data supplier fills in for a registration request and keeps them in public
 * fields, so the handler building the request can read them directly. Setters only store values,
 * apart from two: setup flags are ORed into one bit mask, and OS details are turned into an
 * OsInfoV10 through HandlerUtils.
 */
package com.bratenor.srvr.hand;

import com.bratenor.srvr.DataSetterRegisterItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.TDeviceType;
import com.bratenor.srvr.TSetupFlag;
import com.bratenor.srvr.TTouchSupport;

import wefi.cl.Cmpgn;
import wefi.cl.OsInfoV10;

/**
 * Implements registration data setter. All data initialized here goes to REGISTER request.
 * 
 **/
public class RegisterData implements DataSetterRegisterItf
{
	/**
	 * Kept only so SetOsInfo can pass it to HandlerUtils.CreateOsInfo.
	 */
	private ServerTalkerDataSupplierItf mDataSupplier;
  
  // Register specific data:
	public String mManuf;
	public String mModel;
  public OsInfoV10 mOsInfo;
  public int mSecSinceInst;
	public int mResX;
	public int mResY;
  public TDeviceType mDeviceType;
  public String mUniqIdStr;
  /**
   * Bit mask of raised setup flags; it starts at 0 and bits are only ever added.
   */
  public long mFlags;
  /**
   * Stays null unless SetCampaign is called, and the null is then passed on into the request.
   */
  public Cmpgn mCampaign;
  public String mMobileEquipmentId;
  public String mInstallationTag;

	public void SetTouch(TTouchSupport value)
	{
	}

	public RegisterData(ServerTalkerDataSupplierItf dataSupplier)
  {
	  // Keep unknown device type until proved otherwise
	  mDataSupplier = dataSupplier;
	  // Any setter call from the supplier replaces this default.
	  mDeviceType = TDeviceType.DTP_UNKNOWN;
  }

  public void RaiseSetupFlag(TSetupFlag setupFlag)
  {
    // Each flag sets the bit at its enum index; for example, index 3 adds 8. Raising the same flag
    // twice changes nothing, and because Java masks long shift counts to 6 bits, index 64 would
    // set bit 0.
    mFlags |= (1L << setupFlag.FromEnumToInt());
  }

	public void SetCampaign(int channel, int id, int keyword, int creative, String referringUrl, int landPage,
	    long downloadDate, String cookie)
	{
	    // A new Cmpgn object is built on each call, so a second call replaces all campaign fields
	    // rather than merging them.
	    mCampaign = new Cmpgn();
		mCampaign.setChannel(channel);                 
		mCampaign.setId(id);                
		mCampaign.setKeyword(keyword);             
		mCampaign.setCreative(creative);
		mCampaign.setReferringUrl(referringUrl);
		mCampaign.setLandPage(landPage);
		mCampaign.setDownloadDate(downloadDate);
		mCampaign.setCookie(cookie);  
	}

	public void SetDeviceType(TDeviceType deviceType)
	{
		this.mDeviceType = deviceType;
	}

	public void SetManufacturer(String manuf)
	{
		this.mManuf = manuf;
	}

	public void SetModel(String model)
	{
		this.mModel = model;
	}

	public void SetOsInfo(int osMajor, int osMinor, short osServicePack, int osBuild, int osRevision,
	    String osEdition, int osLanguage)
	{
		// The handler rejects the request if this field is still null, so a supplier that never
		// calls this setter makes registration fail.
		this.mOsInfo = HandlerUtils.CreateOsInfo(mDataSupplier, osMajor, osMinor, osServicePack, osBuild, osRevision, osEdition, osLanguage);
	}

	public void SetScreenResolution(int resX, int resY)
	{
		this.mResX = resX;
		this.mResY = resY;
	}

	public void SetSecondsSinceInstallation(int secondsSinceInstallation)
	{
		this.mSecSinceInst = secondsSinceInstallation;
	}

	public void SetUniqueId(String uniqueIdStr)
	{
		this.mUniqIdStr = uniqueIdStr;
	}

	public void SetMobileEquipmentId(String value) 
	{
	    mMobileEquipmentId = value;		
	}
	
	public void SetInstallationTag(String value)
	{
		mInstallationTag = value;
	}

}
