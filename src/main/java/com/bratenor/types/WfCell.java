/*
 * Stores one cellular network's identity, radio technology, GSM and CDMA location codes, signal
 * and data availability as a WfCellItf. Instances come only from Create, which passes every value
 * to the private constructor; those fields have no setters afterwards, while the OPN, third-party
 * info and priority values can still change. CopyInterface turns any WfCellItf into a fresh WfCell
 * by reading each getter, cloning the OPN and copying the third-party info and priority grade. A
 * stored OPN is always a clone, so later changes to the caller's object do not reach the cell.
 */
package com.bratenor.types;

import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.opn.WfOpnCellItf;

public class WfCell implements WfCellItf
{
	@Override
	public String GetApn ()
	{
		return mApn;
	}

	@Override
	public String GetSubscriberId ()
	{
		return mSubscriberId;
	}

	@Override
	public String GetName ()
	{
		return mName;
	}

	@Override
	public TCellNetworkType GetNetworkType ()
	{
		return mNetworkType;
	}

	@Override
	public int GetRssi_dBm ()
	{
		// Returns the value passed as signal_dBm to Create.
		return mSignal_dBm;
	}

	@Override
	public boolean IsDataAvailable ()
	{
		return mIsDataAvailable;
	}

	public static WfCell Create (String apn, String subscriberId, String name, TCellNetworkType networkType, int signal_dBm, boolean isDataAvailable, boolean isCellAround, TCellTech tech, TCellSubTech subTech
			, int gsmPlmn, int gsmLac, int gsmCid,  int cdmaSid, int cdmaNid, int cdmaBsid)
	{
		WfCell self = new WfCell (apn, subscriberId, name, networkType, signal_dBm, isDataAvailable, isCellAround, tech, subTech, gsmPlmn, gsmLac, gsmCid,  cdmaSid, cdmaNid, cdmaBsid);
		return self;
	}

	/**
	 * Returns null for null input. The priority index and reselect count are not read from src, so
	 * the copy keeps their defaults of -1 and 0.
	 */
	public static WfCellItf CopyInterface (WfCellItf src)
	{
		if (src != null)
		{
			WfCell clone = Create (
					src.GetApn (), 
					src.GetSubscriberId (), 
					src.GetName (),
					src.GetNetworkType (), 
					src.GetRssi_dBm (), 
					src.IsDataAvailable (), 
					src.IsCellAround (), 
					src.GetTech (), 
					src.GetSubTech (), 
					src.GetGsmPlmn (),
					src.GetGsmLac (),
					src.GetGsmCid (),
					src.GetCdmaSid (),
					src.GetCdmaNid (),
					src.GetCdmaBsid ()
			);
			WfOpnCellItf srcOpn = src.GetOpn ();
			if (srcOpn != null)
			{
				clone.mOpn = srcOpn.Clone ();
			}
			
			// The value passes through Wf3rdPartyInfo.CloneInterface rather than being stored as
			// src's own object.
			clone.Set3rdPartyInfo (src.Get3rdPartyInfo ());

		    clone.SetPriorityGrade (src.GetPriorityGrade ());
			
			src = clone;
		}
		return src;
	}
	
	/**
	 * A plain cast: it throws ClassCastException for any other WfCellItf implementation and
	 * returns null for null.
	 */
	public static WfCell UpCast (WfCellItf itf)
	{
		WfCell cell = (WfCell)itf;
		return cell;
	}
	
	@Override
	public boolean IsCellAround ()
	{
		return mIsCellAround;
	}

	@Override
	public TCellTech GetTech ()
	{
		return mTech;
	}

	@Override
	public TCellSubTech GetSubTech ()
	{
		return mSubTech;
	}

	@Override
	public int GetGsmPlmn ()
	{
		return mGsmPlmn;
	}

	@Override
	public int GetGsmLac ()
	{
		return mGsmLac;
	}

	@Override
	public int GetGsmCid ()
	{
		return mGsmCid;
	}

	@Override
	public int GetCdmaSid ()
	{
		return mCdmaSid;
	}

	@Override
	public int GetCdmaNid ()
	{
		return mCdmaNid;
	}

	@Override
	public int GetCdmaBsid ()
	{
		return mCdmaBsid;
	}

	@Override
	public WfOpnCellItf GetOpn ()
	{
		return mOpn;
	}

	@Override
	public void SetOpn (WfOpnCellItf opn)
	{
		// Null clears the OPN; otherwise a clone is kept so the caller's object stays separate.
		if (opn == null)
		{
			mOpn = null;
		}
		else
		{
			mOpn = opn.Clone ();
		}
	}
	@Override
	public Wf3rdPartyInfoItf Get3rdPartyInfo ()
	{
		return m3rdPartyInfo;
	}
	
	public void Set3rdPartyInfo (Wf3rdPartyInfoItf value)
	{
		m3rdPartyInfo = com.bratenor.types.Wf3rdPartyInfo.CloneInterface (value);
	}
	
	@Override
    public int GetPriorityIndex ()
    {
        return mPriorityIndex;
    }

	/**
	 * Writes the value that GetPriorityIndex returns.
	 */
	public void SetPriorityRank (int value)
    {
        mPriorityIndex = value;
    }
    
    @Override
    public int GetPriorityGrade ()
    {
        return mPriorityGrade;
    }
    
    public void SetPriorityGrade (int value)
    {
        mPriorityGrade = value;
    }
    
    @Override
    public int GetNumReselectRecommendations ()
    {
        return mNumReselectRecommendations;
    }

    /**
     * Writes the value that GetNumReselectRecommendations returns.
     */
    public void SetNumSubstantiallyBetterNetworks (int value)
    {
        mNumReselectRecommendations = value;
    }
    
    @Override
    public TConnType GetConnType ()
    {
        // Constant, whatever network type or technology is stored.
        return TConnType.CNT_CELL;
    }
    
	private WfCell (String apn, String subscriberId, String name, TCellNetworkType networkType, int signal_dBm, boolean isDataAvailable, boolean isCellAround, TCellTech tech, TCellSubTech subTech
			, int gsmPlmn, int gsmLac, int gsmCid,  int cdmaSid, int cdmaNid, int cdmaBsid)
	{
		mApn = apn;
		mSubscriberId	= subscriberId;
		mName = name;
		mNetworkType = networkType;
		mSignal_dBm = signal_dBm;
		mIsDataAvailable = isDataAvailable;
		mIsCellAround = isCellAround;
		mTech = tech;
		mSubTech = subTech;
		mGsmPlmn = gsmPlmn;
		mGsmLac = gsmLac;
		mGsmCid = gsmCid;
		mCdmaSid = cdmaSid;
		mCdmaNid = cdmaNid;
		mCdmaBsid = cdmaBsid;
	}

    private String					mApn;
    private String					mSubscriberId;
    private String					mName;
    private TCellNetworkType		mNetworkType;
    private int						mSignal_dBm;
    private boolean					mIsDataAvailable;
    private boolean					mIsCellAround;
    private TCellTech				mTech;
    private TCellSubTech				mSubTech;
    private int		mGsmPlmn;
    private int		mGsmLac;
    private int		mGsmCid;
    private int		mCdmaSid;
    private int		mCdmaNid;
    private int		mCdmaBsid;
    private WfOpnCellItf				mOpn;
    private Wf3rdPartyInfoItf			m3rdPartyInfo;
    /**
     * The priority index and grade read -1 until they are set; the reselect count starts at 0.
     */
    private int                         mPriorityIndex = -1;
    private int                         mPriorityGrade = -1;
    private int                         mNumReselectRecommendations = 0;
}
