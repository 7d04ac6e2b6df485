/*
 * Wraps Android's telephony and connectivity services behind the CellCommands interface. Platform
 * int codes are translated into the SDK enums, and most exceptions are reported and replaced by a
 * caller-supplied default or an empty value. The class also observes the preferred-APN content
 * URI: the constructor registers it as a ContentObserver and reads the APN once, and each onChange
 * rereads it into two fields that getAPN and isDataAvailable later use. Roaming is classified by
 * combining the platform roaming flag with a country-code comparison for GSM phones or a system-ID
 * lookup for CDMA phones.
 */
package com.bratenor.engine.cell;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.Global;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.ConnectivityMngrItf;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.TelephonyMngrItf;
import com.bratenor.sdk.common.WeANDSFCellType;
import com.bratenor.sdk.common.WeFiCellDataActivity;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiCellRoamingType;
import com.bratenor.sdk.common.WeFiCellSimState;
import com.bratenor.sdk.common.WeFiDataConnectionType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressLint("NewApi")
public class CellCmdsImpl extends ContentObserver implements CellCommands
{
	private static LoggerWrapper LOG = LoggerWrapper.getLogger (LogSection.CELL_IMPL);
	/**
	 * Preferred-APN row source. The projection requests APN, TYPE and ACTIVE in that order, so
	 * cursor indexes 0, 1 and 2 map to them.
	 */
	private static final Uri CONTENT_PREFERED_URI = Uri.parse ("content://telephony/carriers/preferapn");
	private static final String APN = "apn";					// selected APN column fields of interest
	private static final String TYPE = "type";
	private static final String ACTIVE = "current";
	/**
	 * Compared case-insensitively with the stored APN type; a match makes isDataAvailable return
	 * false.
	 */
	private static final String MMS = "mms";
	/**
	 * Set only from a row whose "current" column is non-null. It stays null until such a row is
	 * read and keeps its old value when a later read finds no such row or fails.
	 */
	private String m_apn;
	private String m_apnType;
	
	/**
	 * Fetched from the factory on every call, so this object never holds a manager reference of
	 * its own.
	 */
	private TelephonyMngrItf telephonyMgr ()
	{
		return OsObjects.factory().telephonyMgr ();	
	}
	
	private ConnectivityMngrItf connectivityMngr ()
	{
		return OsObjects.factory().connectivityMngr ();	
	}

	public CellCmdsImpl ()
	{
		// A Handler created with no arguments needs a Looper on the constructing thread, and
		// onChange is then delivered there. This call sits outside the try, so a failure here
		// reaches the caller.
		super (new Handler ());
		try
		{
			// Registering before the first read means a change arriving in between still triggers
			// a reread. Passing false limits notifications to this exact URI, not its descendants.
			SingleWeFiApp.getInstance ().App ().getContentResolver ().registerContentObserver (CONTENT_PREFERED_URI, false, this);
			updateDefaultAPNInfo ();
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
	}

	@Override
	public void onChange (boolean selfChange)
	{
		LOG.d ("CellCmdsImpl.ContentObserver change ( ", selfChange, ")");
		// The observer is not told which column changed, so all three columns are reread.
		updateDefaultAPNInfo ();
	}

	@Override
	public WeFiCellDataActivity getCellDataActivity (final WeFiCellDataActivity defaultState)
	{
		// Codes not matched by the switch fall through and return the caller's default unchanged;
		// the same holds when the call throws.
		WeFiCellDataActivity result = defaultState;
		try
		{
			switch (telephonyMgr().getDataActivity ())
			{
				case TelephonyManager.DATA_ACTIVITY_DORMANT:
					result = WeFiCellDataActivity.DORMANT;
					break;
				case TelephonyManager.DATA_ACTIVITY_IN:
					result = WeFiCellDataActivity.IN;
					break;
				case TelephonyManager.DATA_ACTIVITY_INOUT:
					result = WeFiCellDataActivity.INOUT;
					break;
				case TelephonyManager.DATA_ACTIVITY_NONE:
					result = WeFiCellDataActivity.NONE;
					break;
				case TelephonyManager.DATA_ACTIVITY_OUT:
					result = WeFiCellDataActivity.OUT;
					break;
			}
		}
		catch (SecurityException se)
		{
			// A SecurityException is reported along with the memory state, while other exceptions
			// take the general report path; both return the default.
			ErrorReportsMngr.developerForcedError (se, Global.getMemoryState ());
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public WeFiCellDataState getCellDataState (final WeFiCellDataState defaultState)
	{
		// isDataAvailable passes null here, so this method can return null when the state code is
		// unmatched or the call fails.
		WeFiCellDataState result = defaultState;

		try
		{
			switch (telephonyMgr().getDataState ())		
			{
				case TelephonyManager.DATA_CONNECTED:
					result = WeFiCellDataState.CONNECTED;
					break;
				case TelephonyManager.DATA_CONNECTING:
					result = WeFiCellDataState.CONNECTING;
					break;
				case TelephonyManager.DATA_DISCONNECTED:
					result = WeFiCellDataState.DISCONNECTED;
					break;
				case TelephonyManager.DATA_SUSPENDED:
					result = WeFiCellDataState.SUSPENDED;
					break;
			}
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@SuppressLint("InlinedApi")
	@Override
	public WeANDSFCellType getCellType (final WeANDSFCellType defaultState)
	{
		// Network types missing from this switch keep the caller's default rather than mapping to
		// UNKNOWN.
		WeANDSFCellType result = defaultState;
		try
		{
			switch (telephonyMgr().getNetworkType ())
			{
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					result = WeANDSFCellType.UNKNOWN;
					break;

				case TelephonyManager.NETWORK_TYPE_1xRTT:
					result = WeANDSFCellType.TYPE_1xRTT;
					break;

				case TelephonyManager.NETWORK_TYPE_CDMA:
					result = WeANDSFCellType.CDMA;
					break;

				case TelephonyManager.NETWORK_TYPE_EDGE:
					result = WeANDSFCellType.EDGE;
					break;

				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					result = WeANDSFCellType.EVDO_0;
					break;

				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					result = WeANDSFCellType.EVDO_A;
					break;

				case TelephonyManager.NETWORK_TYPE_GPRS:
					result = WeANDSFCellType.GPRS;
					break;

				case TelephonyManager.NETWORK_TYPE_UMTS:
					result = WeANDSFCellType.UMTS;
					break;

				case TelephonyManager.NETWORK_TYPE_HSDPA:
					result = WeANDSFCellType.HSDPA;
					break;

				case TelephonyManager.NETWORK_TYPE_HSPA:
					result = WeANDSFCellType.HSPA;
					break;

				case TelephonyManager.NETWORK_TYPE_HSUPA:
					result = WeANDSFCellType.HSUPA;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					result = WeANDSFCellType.EVDO_B;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					result = WeANDSFCellType.LTE;
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					result = WeANDSFCellType.EHRPD;
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					result = WeANDSFCellType.HSPAP;
					break;

				case TelephonyManager.NETWORK_TYPE_IDEN:
					result = WeANDSFCellType.IDEN;
					break;
			}
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public WeFiCellPhoneType getPhoneType (final WeFiCellPhoneType defaultState)
	{
		WeFiCellPhoneType result = defaultState;
		// Called before the try, so an exception from getPhoneType reaches the caller instead of
		// being reported and replaced by the default.
		int phnTp = telephonyMgr().getPhoneType ();
		LOG.d ("telephonyMgr().getPhoneType() returned: ", phnTp);
		try
		{
			switch (phnTp)
			{
				case TelephonyManager.PHONE_TYPE_CDMA:
					result = WeFiCellPhoneType.CDMA;
					break;
	
				case TelephonyManager.PHONE_TYPE_GSM:
					result = WeFiCellPhoneType.GSM;
					break;
	
				case TelephonyManager.PHONE_TYPE_SIP:
					result = WeFiCellPhoneType.SIP;
					break;
	
				case TelephonyManager.PHONE_TYPE_NONE:
					result = WeFiCellPhoneType.NONE;
					break;
				
				default:
					break;
			}
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public String getDeviceId ()
	{
		// An empty string is returned only when the call throws; a null returned by the platform
		// is passed through as is.
		String result = "";
		try
		{
			result = telephonyMgr().getDeviceId ();
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public String getDeviceSoftwareVersion ()
	{
		// A SecurityException is only logged, not reported, and any other exception is reported;
		// both cases return an empty string.
		try
		{
			return telephonyMgr().getDeviceSoftwareVersion ();
		}
		catch (SecurityException e)
		{
			LOG.e ("SecurityException in getDeviceSoftwareVersion");
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return "";
	}

	@Override
	public String getLine1Number ()
	{
		try
		{
			return telephonyMgr().getLine1Number ();
		}
		catch (SecurityException e)
		{
			LOG.e ("SecurityException in getLine1Number");
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return "";
	}

	@Override
	public List<NeighboringCellInfo> getNeighboringCellInfo ()
	{
		// The empty list is used only on an exception; on success the platform's list is returned
		// directly.
		List<NeighboringCellInfo> result = new ArrayList<NeighboringCellInfo> ();
		try
		{
			return telephonyMgr().getNeighboringCellInfo ();
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public String getNetworkCountryIso ()
	{
		// The same pattern applies to the string getters below: an empty string on an exception,
		// otherwise the platform value unchanged.
		String result = "";
		try
		{
			result = telephonyMgr().getNetworkCountryIso ();
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public String getNetworkOperator ()
	{
		String result = "";
		try
		{
			result = telephonyMgr().getNetworkOperator ();
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public String getNetworkOperatorName ()
	{
		String result = "";
		try
		{
			result = telephonyMgr().getNetworkOperatorName ();
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public String getSimCountryIso ()
	{
		String result = "";
		try
		{
			result = telephonyMgr().getSimCountryIso ();
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public String getSimOperator ()
	{
		String result = "";
		try
		{
			result = telephonyMgr().getSimOperator ();
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public String getSimOperatorName ()
	{
		String result = "";
		try
		{
			result = telephonyMgr().getSimOperatorName ();
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public String getSimSerialNumber ()
	{
		try
		{
			return telephonyMgr().getSimSerialNumber ();
		}
		catch (SecurityException e)
		{
			LOG.e ("SecurityException in getSimSerialNumber");
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return "";
	}

	@Override
	public WeFiCellSimState getSimState (final WeFiCellSimState defaultState)
	{
		WeFiCellSimState result = defaultState;
		try
		{
			switch (telephonyMgr().getSimState ())
			{
				case TelephonyManager.SIM_STATE_ABSENT:
					result = WeFiCellSimState.ABSENT;
					break;
				case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
					result = WeFiCellSimState.NETWORK_LOCKED;
					break;
				case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					result = WeFiCellSimState.PIN_REQUIRED;
					break;
				case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					result = WeFiCellSimState.PUK_REQUIRED;
					break;
				case TelephonyManager.SIM_STATE_READY:
					result = WeFiCellSimState.READY;
					break;
				case TelephonyManager.SIM_STATE_UNKNOWN:
					result = WeFiCellSimState.UNKNOWN;
					break;
			}
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public String getSubscriberId ()
	{
		String result = "";
		try
		{
			result = telephonyMgr().getSubscriberId ();
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public String getVoiceMailAlphaTag ()
	{
		try
		{
			return telephonyMgr().getVoiceMailAlphaTag ();
		}
		catch (SecurityException e)
		{
			LOG.e ("SecurityException in getVoiceMailAlphaTag");
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return "";
	}

	@Override
	public String getVoiceMailNumber ()
	{
		try
		{
			return telephonyMgr().getVoiceMailNumber ();
		}
		catch (SecurityException e)
		{
			LOG.e ("SecurityException in getVoiceMailNumber");
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return "";
	}

	public boolean isNetworkRoaming ()
	{
		// False on failure, so a failed query makes getRoamingState go on to the national check.
		boolean result = false;
		try
		{
			result = telephonyMgr().isNetworkRoaming ();
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public CellLocation getCellLocation ()
	{
		// Null on failure; isNationalRoaming checks for null before casting.
		CellLocation result = null;
		try
		{
			result = telephonyMgr().getCellLocation ();
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport (e);
		}
		return result;
	}

	@Override
	public void listen (final PhoneStateListener receiver, final int events)
	{
		// Has no try, so exceptions from registration reach the caller.
		telephonyMgr().listen (receiver, events);
	}

	/**
	 * Copies name and type into the fields only when the first row has a non-null "current" value.
	 * A null cursor, an empty cursor or a null "current" leaves the old values. SecurityException
	 * from the query is logged, but other query exceptions propagate: the constructor catches them
	 * and onChange does not.
	 */
	private void updateDefaultAPNInfo ()
	{
		try
		{
			Cursor selectedAPNCursor = SingleWeFiApp.getInstance ().App ().getContentResolver ()
				.query (CONTENT_PREFERED_URI, new String[]{APN, TYPE, ACTIVE}, null, null, null);
			if (selectedAPNCursor != null)
			{
				try
				{
					if (selectedAPNCursor.moveToFirst ())
					{
						// Index 2 is the ACTIVE column because of the projection order.
						String activeSetting = selectedAPNCursor.getString (2);

						if(activeSetting != null )
						{
							m_apn = selectedAPNCursor.getString (0);
							m_apnType = selectedAPNCursor.getString (1);
							LOG.d ("<CellCmdsImpl> default APN property info updated: apn=", m_apn, ", dataAvailable=", m_apnType);
						}
						else
							LOG.d ("<CellCmdsImpl> no active default APN info found");
					}
					else
						LOG.d ("<CellCmdsImpl> no default APN info");
				}
				catch (Throwable e)
				{
					LOG.w ("<CellCmdsImpl> error during APN info extraction, ", e);
				}
				finally
				{
					// Closes the cursor even after an error while extracting values.
					selectedAPNCursor.close ();
				}
			}
			else
				LOG.w ("<CellCmdsImpl> can't query for default APN info");

		}
		catch (SecurityException e)
		{
			LOG.w ("<CellCmdsImpl> can't query for default APN info - due to SecurityException:", e);
		}
	}

	@Override
	public boolean isDataAvailable ()
	{
		// Checks run in order: network info present, then available or connecting, then APN type,
		// then the mobile-data flag. The first failing check decides the result as false.
		boolean result = true;
		NetworkInfo mobileNetInf = connectivityMngr().getNetworkInfo (WeFiDataConnectionType.MOBILE);

		// Missing mobile network info is treated as no data.
		if (mobileNetInf == null)
		{
			LOG.w ("<CellCmdsImpl> no cell network info assuming mobile data unavailable");
			result = false;
		}
		else
		{
			// An unavailable network still counts as usable while data is CONNECTING.
			// getCellDataState(null) yields null on failure, and CONNECTING.equals(null) is false,
			// so that case is treated as not connecting.
			if (!mobileNetInf.isAvailable () && !WeFiCellDataState.CONNECTING.equals (getCellDataState (null)))
			{
				LOG.d ("<CellCmdsImpl> cell network is unavailable. ");
				result = false;
			}
			else if (m_apnType != null && m_apnType.equalsIgnoreCase (MMS))
			{
				// Reached only when the network is available or connecting; for example a stored
				// type "MMS" gives false here.
				LOG.d ("<CellCmdsImpl> mobile data disabled by apn type ", m_apnType);
				result = false;
			}
			else
			{
				// The system mobile-data flag decides when every earlier check has passed.
				result = connectivityMngr().getMobileDataEnabled ();
				if (!result)
					LOG.d ("<CellCmdsImpl> mobile data flag is off");
			}
		}
		return result;
	}

	@Override
	public String getAPN ()
	{
		// Null until updateDefaultAPNInfo has read a row with a non-null "current" value.
		return m_apn;
	}

	//To identify International or national roaming we will use the cell information included in SDK.isNetworkRoaming() 
	//To identify National Roaming : GSM: compare SIM country code vs. Network country code 
	//				CDMA: use SID.
	private boolean isNationalRoaming()
	{
		boolean isNationalRoaming = false;
		// NONE as the default means a failed or unmatched phone type skips both branches and
		// returns false.
		WeFiCellPhoneType phoneType = getPhoneType(WeFiCellPhoneType.NONE) ;
		if( WeFiCellPhoneType.GSM.equals(phoneType) )
		{
			String networkCountryIso = getNetworkCountryIso();
			String simCountryIso = getSimCountryIso();
			// True when the codes differ, for example network "de" against SIM "fr".
			if ( ! networkCountryIso.equals(simCountryIso) )
				isNationalRoaming = true;
		}
		else if( WeFiCellPhoneType.CDMA.equals(phoneType) )
		{
			CellLocation cl = null;;
			try
			{
				cl = getCellLocation();
				if (cl != null )
				{
					// A location that is not a CdmaCellLocation throws ClassCastException. That is
					// caught below and reported with the location, and the result stays false.
					CdmaCellLocation cdmaLoc = ((CdmaCellLocation) cl );
					HashSet<Integer> sidSet = SingleServiceContext.getInstance().getSidSetBy(getSimOperatorName(),cdmaLoc );
					if (sidSet != null )
					{
						// True only when a SID set exists and lacks the current system ID; a null
						// set leaves the result false.
						if (!sidSet.contains(cdmaLoc.getSystemId()))
							isNationalRoaming = true;
					}
				}
			}
			catch(Exception e)
			{
				ErrorReportsMngr.errorReport (e, cl );
			}
		}
		return isNationalRoaming;
	}

	
	@Override
	public WeFiCellRoamingType getRoamingState() 
	{
		// The platform flag takes precedence: ROAMING_INTERNATIONAL whenever it is true. The
		// national check runs only otherwise, so a GSM phone not flagged as roaming with network
		// "de" and SIM "fr" gives ROAMING_NATIONAL.
		WeFiCellRoamingType roamingType = WeFiCellRoamingType.HOME_NETWORK;
		
		if( isNetworkRoaming() )
		{
			roamingType = WeFiCellRoamingType.ROAMING_INTERNATIONAL;
			
		}
		else
		{
			if( isNationalRoaming() )
			{
				roamingType = WeFiCellRoamingType.ROAMING_NATIONAL;
			}
		}
		
		return roamingType;
	}

	@Override
	public NetworkInfo getActiveNetworkInfo ()
	{
		// Passed straight through without catching, so failures and null results reach the caller.
		return connectivityMngr().getActiveNetworkInfo ();
	}
}
