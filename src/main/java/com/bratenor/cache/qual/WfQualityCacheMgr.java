package com.bratenor.cache.qual;

import com.bratenor.cache.WeFiComCacheUtils;
import com.bratenor.cache.WfCacheFileItf;
import com.bratenor.cache.WfCacheFileMgrObserverItf;
import com.bratenor.cache.WfEncryptedCacheFilesMgr;
import com.bratenor.cache.WfTimeSlice;
import com.bratenor.cache.type.TPidFileType;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.core.qual.WfNetTechQuality;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.file.FileMgrItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.qual.TNetTech;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * Looks up quality records by BSSID across the loaded encrypted quality files. The first valid
 * file's global parameters are copied into the static WfApQuality fields, and every later file
 * must carry identical values or it is rejected.
 */
public class WfQualityCacheMgr extends WfEncryptedCacheFilesMgr
{
	/**
	 * Stays null until a first file passes PostLoadValidity. Both GetNumTimeSlices and
	 * SameTimeSlices accept null.
	 */
	private ArrayList<WfTimeSlice>			mTimeSlices = null;
	/**
	 * -1 means no time slice is selected: either no file has been loaded yet or the file defines
	 * no slices.
	 */
	private int                         	mTimeSliceIndex = -1;
	private TimeFactoryItf					mTimeFactory;
	
	private static final String				mModule = "CommCache";
	private static final int                MAX_FILES_DEFAULT = 1; // default value in case 0 or less is passed in
	
	// time conversion constants
	private static final long				MILLI_PER_MINUTE = 60 * 1000;
	private static final long				MINUTES_PER_DAY = 24 * 60;

	public static  WfQualityCacheMgr Create(int maxFiles, WfCacheFileMgrObserverItf observer) throws WfException
	{
		// Any maxFiles of 0 or below is treated as 1, so the manager can always hold at least one
		// file.
		int numFiles = maxFiles <= 0 ? MAX_FILES_DEFAULT : maxFiles;
		WfQualityCacheMgr self = new WfQualityCacheMgr(numFiles, observer);
		
		// Sets mTimeFactory, which CalculateTimeIndex reads. A manager that skipped this would
		// fail on its first time-index update.
		self.DoConstruct();
		
		return self;
	}
	
	/**
	 * Returns null while a reload is in progress, when the BSSID is in no file, or when every file
	 * that could hold it failed to read.
	 */
	public WfQualityCacheRecord GetFromCache(Bssid bssid)
	{
		WfQualityCacheRecord rec = null;
        
        // while loading is in progress do not access the files, because the files are being preloaded
        if (IsReloading())
            return rec;
        
        // get the loaded quality cache files and search in each of them
        ArrayList<WfCacheFileItf> lst = GetFiles();
        // Files are searched in GetFiles order and the first match wins, so a BSSID present in
        // several files resolves to the earliest one.
        int count = lst.size();
        for (int i = 0; i < count; i++)
        {
            WfCacheFileItf cf = lst.get(i);
            WfQualityCacheFileReader ccf = WfQualityCacheFileReader.UpCast(cf);
            
            // A file flagged with an error is skipped on every later lookup, not retried.
            if (ccf.HasError()) // cannot read from file if failed sometime in the past
                continue;
            
            // basically the search is done inside the WfQualityCacheFileReader object
            try
            {
                rec = ccf.GetRecord(bssid);
            }
            catch (WfException e)
            {
                // in case of an error while reading from this file, explain the problem and go on with the next file
				if ( WfLog.mLevel >= 2 )
				    WfLog.Warn(mModule, new StringBuilder("Failed to get quality cache data for ").append(bssid.toString()).append(": ").append(e.toString()));
                // A read failure in one file is logged and does not end the search; the next file
                // is tried.
                rec = null;
            }
            
            // if found then no need to continue searching
            if (rec != null)
                return rec;
        }
        
        return rec;
	}

	//-------------------------------------------------------------------
	// The following are overriding of WfCacheFilesMgr methods
	//-------------------------------------------------------------------

	@Override
	public boolean CaresAboutFile(String fullPath)
	{
		// Only encrypted quality files are managed here; every other pid type is ignored.
		TPidFileType fpt = WeFiComCacheUtils.GetPidType(fullPath);
		return fpt == TPidFileType.PFT_QUALITY_ENCRYPTED;
	}
	
	@Override
	public WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int encIndex, String fullPath) throws WfException
	{
		// The cipher varies with encIndex, while the same key is used for every file.
		WfCipherItf cipher = GetCipher(encIndex);
		WfSecretKeySpecItf key = GetKey();
		WfQualityCacheFileReader cf = WfQualityCacheFileReader.CreateAndOpen(fileMgr, fullPath, cipher, key);
		WfCacheFileItf cacheFile = cf;
		return cacheFile;
	}
	
	@Override
	public boolean PostLoadValidity(WfCacheFileItf cacheFile, int index)
	{
		boolean isValid = false;
		
	    // The Max Opex/Capex check below runs for every file, including index 0, because a value
	    // of 0 or less would break score normalization.
	    WfQualityCacheFileReader qcf = (WfQualityCacheFileReader)cacheFile;
		// create the structure for accessing the default H of all techs
        WfNetTechQuality ntq = CreateNetTechQuality(qcf);

        // Check that all global values are valid: the Capex and Opex are valid
        // Recall that the Capex, Opex are used for normalization, meaning that if such a value is 0 then we
        // would get an invalid score. Therefore prevent such value from loading into the Comm engine
        if (     (qcf.GetMaxOpex() <= 0.0F) || 
                 (qcf.GetMaxCapex() <= 0.0F) )
            return isValid;

		if (index == 0) // only when loading from the first file do we take the values of all global parameters
		{
            // Index 0 is the reference file. Its values overwrite the process-wide static fields
            // of WfApQuality.
            WfApQuality.mOrigMaxQ = qcf.GetOrigMaxQ();
            WfApQuality.mMaxQw    = qcf.GetMaxQw();
            WfApQuality.mMaxQc    = qcf.GetMaxQc();
            WfApQuality.mDefaultHw= qcf.GetDefaultHw();
            WfApQuality.mDefaultHc= qcf.GetDefaultHc();

            WfApQuality.mWiFiRssiScore = qcf.GetWiFiRssiScore();
            WfApQuality.mCellRssiScore = qcf.GetCellRssiScore();
    		
    		mTimeSlices = qcf.GetTimeSlices();

            // convert to float, from 0 to 100% to a fraction between 0 to 1 (e.g. 82% would become 0.82f )
            WfApQuality.mPublicFw = PercentToFraction(qcf.GetPublicF());
            WfApQuality.mPrivateFw = PercentToFraction(qcf.GetPrivateF());
            WfApQuality.mNationalRoamingFc = PercentToFraction(qcf.GetNationalRoamingF());
            WfApQuality.mInternationalRoamingFc = PercentToFraction(qcf.GetInternationalRoamingF());
            WfApQuality.mOpnOwnFw = PercentToFraction(qcf.GetOpnOwnF());
            WfApQuality.mOpnPartnerFw = PercentToFraction(qcf.GetOpnPartnerF());
            WfApQuality.mOpnCompetitorFw = PercentToFraction(qcf.GetOpnCompetitorF());
            WfApQuality.mOpnCorporateFw = PercentToFraction(qcf.GetOpnCorporateF());
            WfApQuality.mCongestionF = PercentToFraction(qcf.GetCongestionF());
            WfApQuality.mOpexF = PercentToFraction(qcf.GetOpexF());
            WfApQuality.mCapexF = PercentToFraction(qcf.GetCapexF());
            WfApQuality.mWifiF = PercentToFraction(qcf.GetWifiF());
            WfApQuality.mCellF = PercentToFraction(qcf.GetCellF());

            WfApQuality.mMaxOpex = qcf.GetMaxOpex();
            WfApQuality.mMaxCapex= qcf.GetMaxCapex();
            
            WfApQuality.mWifiRssiMin = qcf.GetWifiRssiMin();
            WfApQuality.mWifiRssiMax = qcf.GetWifiRssiMax();
            WfApQuality.mCellRssiMin = qcf.GetCellRssiMin();
            WfApQuality.mCellRssiMax = qcf.GetCellRssiMax();
            
            // Stored so that later files can be compared against it with equals().
            WfApQuality.mNetTechQuality = ntq;
    
            // Must run after mTimeSlices is assigned, since the slice index is computed from it.
            UpdateTimeIndex();
		} // 'first' file
		else // from the 2nd file onwards all values of the global parameters must be the same
		{
            // compare all parameters with the ones taken from the first file
			WfNetTechQuality prevNtq = WfApQuality.mNetTechQuality;

            // Floats are compared with exact ==. This works because each value passes through the
            // same PercentToFraction conversion, so equal integer percentages always give equal
            // floats.
            if (    (WfApQuality.mOrigMaxQ               == qcf.GetOrigMaxQ())
                 && (WfApQuality.mMaxQw                 == qcf.GetMaxQw())
                 && (WfApQuality.mMaxQc                 == qcf.GetMaxQc())
                 && (WfApQuality.mDefaultHw             == qcf.GetDefaultHw())
                 && (WfApQuality.mDefaultHc             == qcf.GetDefaultHc())
                 && (WfApQuality.mWiFiRssiScore         == qcf.GetWiFiRssiScore())
                 && (WfApQuality.mCellRssiScore         == qcf.GetCellRssiScore())
                 && SameTimeSlices(mTimeSlices, qcf.GetTimeSlices())
                 && (WfApQuality.mPublicFw              == PercentToFraction(qcf.GetPublicF()))
                 && (WfApQuality.mPrivateFw             == PercentToFraction(qcf.GetPrivateF()))
                 && (WfApQuality.mNationalRoamingFc     == PercentToFraction(qcf.GetNationalRoamingF()))
                 && (WfApQuality.mInternationalRoamingFc== PercentToFraction(qcf.GetInternationalRoamingF()))
                 && (WfApQuality.mOpnOwnFw              == PercentToFraction(qcf.GetOpnOwnF()))
                 && (WfApQuality.mOpnPartnerFw          == PercentToFraction(qcf.GetOpnPartnerF()))
                 && (WfApQuality.mOpnCompetitorFw       == PercentToFraction(qcf.GetOpnCompetitorF()))
                 && (WfApQuality.mOpnCorporateFw        == PercentToFraction(qcf.GetOpnCorporateF()))
                 && (WfApQuality.mCongestionF           == PercentToFraction(qcf.GetCongestionF()))
                 && (WfApQuality.mOpexF                 == PercentToFraction(qcf.GetOpexF()))
                 && (WfApQuality.mCapexF                == PercentToFraction(qcf.GetCapexF()))
                 && (WfApQuality.mWifiF                 == PercentToFraction(qcf.GetWifiF()))
                 && (WfApQuality.mCellF                 == PercentToFraction(qcf.GetCellF()))
                 && (WfApQuality.mCongestionF           == PercentToFraction(qcf.GetCongestionF()))
                 
                 && (WfApQuality.mMaxOpex    == qcf.GetMaxOpex())
                 && (WfApQuality.mMaxCapex   == qcf.GetMaxCapex())

                 && (WfApQuality.mWifiRssiMin == qcf.GetWifiRssiMin())
                 && (WfApQuality.mWifiRssiMax == qcf.GetWifiRssiMax())
                 && (WfApQuality.mCellRssiMin == qcf.GetCellRssiMin())
                 && (WfApQuality.mCellRssiMax == qcf.GetCellRssiMax())

                 // NetTechs
                 && prevNtq.equals(ntq)
                )
            {
         		isValid = true;
            }
            else
			{
				// inform that this file cannot go into service 
				if ( WfLog.mLevel >= 2 )
				    WfLog.Warn(mModule, new StringBuilder("Quality file rejected, because it contains different global parameters than another quality file. File=").append(qcf.GetFullPath()));
				// A rejected file leaves the globals from the first file unchanged.
				return isValid;
			}
		} // after first file
		
		isValid = true;
		return isValid;
	}
	
	@Override
	public String PrefixForDebug()
	{
		return WeFiComCacheUtils.GetPrefix(TPidFileType.PFT_QUALITY_ENCRYPTED);
	}

	public int GetTimeSliceIndex() { return mTimeSliceIndex; }
	
	/**
	 * Reports 0 before any file is loaded.
	 */
	public int GetNumTimeSlices() { return mTimeSlices == null ? 0 : mTimeSlices.size(); }
	
	// notifies of time-of-day change for update of time-dependent configuration constants
	public boolean UpdateTimeIndex()
	{
		// Returns true only when the slice changes. With no slices it goes from -1 to -1 and
		// returns false.
		int prevTimeSlice = mTimeSliceIndex;
		mTimeSliceIndex = CalculateTimeIndex();

		return mTimeSliceIndex != prevTimeSlice;
	}
	
	//-------------------------------------------------------------------
	// The following are helper methods
	//-------------------------------------------------------------------

	private WfQualityCacheMgr(int maxFiles, WfCacheFileMgrObserverItf observer)
	{
		super(maxFiles, observer);
	}
	
    private void DoConstruct() throws WfException
    {
    	Construct();
		mTimeFactory = TimeGlobals.GetFactory();
	}

	// create the structure for accessing the defaultH of all techs
	private WfNetTechQuality CreateNetTechQuality(WfQualityCacheFileReader qcf)
	{
    	// TNT_NUMBER_OF_ITEMS must be declared after every real tech in TNetTech, because its
    	// ordinal bounds the loop.
    	WfNetTechQuality ntq = WfNetTechQuality.Create();

        // fill all techs
        for (int i = 0, len = TNetTech.TNT_NUMBER_OF_ITEMS.ordinal(); i < len; i++)
		{
			TNetTech nt = TNetTech.values()[i];
			int defaultH = qcf.GetDefaultH(nt);
			ntq.SetDefault(nt, defaultH);
		}

        return ntq;
	}
	
	private int CalculateTimeIndex()
	{
        // Obtain the time of the day from the system in minutes and use this for getting the correct time slice based on the configuration parameters for the time slices.
        // Example: for 13:15 the value is 13 * 60 + 15 = 795

        long currentTime = mTimeFactory.LocalTime();
        // LocalTime is treated as milliseconds. Dividing by 60000 and then taking modulo 1440
        // gives the minute of the day.
        long currentTimeMinutes = currentTime / MILLI_PER_MINUTE;
        long currentMinutesFromMidnight = currentTimeMinutes % MINUTES_PER_DAY;
        
        int numTimeSlices = GetNumTimeSlices(); 
        if(numTimeSlices > 0)
        {
            // Slices must be ordered by ascending begin minute. With begins at 360, 720 and 1080:
            // minute 795 gives 1, minute 300 gives 2 (wrap-around), and minute 1100 gives 2.
            for (int i = 0; i < numTimeSlices; i++)
            {
                WfTimeSlice currentTimeSlice = mTimeSlices.get(i);

                if (currentMinutesFromMidnight < currentTimeSlice.GetBeginMinutesFromMidnight())
                {
                    // before the first slice begins we are still in the last slice (wrapping around midnight)
                    return (i == 0) ? numTimeSlices - 1 : i - 1;
                }
            }
            
            // we should get to this point if it is the very last time slice and in this case return the last index
            return numTimeSlices - 1;
        }

    	// When there are no slices, -1 matches the initial mTimeSliceIndex.
    	return -1; // no time slices
	}

	// note both t1 and t2 can be null
	private static boolean SameTimeSlices(ArrayList<WfTimeSlice> t1,
			ArrayList<WfTimeSlice> t2)
	{
		// Two null lists count as the same; a null list and a non-null list never do.
		if (t1 == null)
			return t2 == null; // t2 can also be null

		if (t2 == null)
			return false;

		boolean theSame = true;
		int len1 = t1.size();
		int len2 = t2.size();

		// if both sizes are 0 the loop below is skipped and true is returned
		if (len1 != len2)
			return false;

		// Order matters. The same slices in a different order count as different.
		for (int i = 0; i < len1; i++)
		{
			WfTimeSlice elem1 = t1.get(i);
			WfTimeSlice elem2 = t2.get(i);
			
			if (!elem1.equals(elem2))
				return false;
		}

		return theSame;
	}

    private static float PercentToFraction(int percentVal)
    {
        // No clamping is applied. For example, 150 gives 1.5f and a negative percentage gives a
        // negative fraction.
        return percentVal / 100.0f;
    }

}
