/*
 * Keeps the latest cellular network snapshot and its connection state, and passes changes on to
 * registered observers, an optional connection-change broadcaster and the behavior manager.
 * Incoming cell data is copied under this object's lock, its operator data is cleared and then
 * refilled from the community cache, and observers are told when the network type changes. Each
 * event method updates state inside synchronized(this), copies the observer list there, and then
 * calls the observers outside the lock using that copy. Instances come from Create, which runs
 * Construct to set up the time factory and observer list before any other call. ToHessian turns
 * the snapshot into a CellData record, choosing the station location fields by GSM or CDMA
 * technology.
 */
package com.bratenor.core.impl;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.behave.notif.CellNetworkDecidedByWeFi;
import com.bratenor.behave.notif.CellRssiChanged;
import com.bratenor.behave.notif.CellTechChanged;
import com.bratenor.cache.CommunityCacheMgr;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.hessian.WfPacketFieldHash;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.WfCell;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TCellAround;
import com.bratenor.types.hes.TCellDataState;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.opn.WfOpnCellItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

import wefi.cl.CellData;

public class WfCellMgr implements WfCellMgrItf
{
	/**
	 * Latest cell snapshot; null means no cell is known, which makes IsCellAvailable false and
	 * GetCellQuality return -12345678.
	 */
	private WfCellItf mCellData;
	/**
	 * Set by SetCellConnected and cleared by SetCellDisconnected; IsCellConnected also requires
	 * mCellData to be non-null.
	 */
	private boolean mCellConnected;
	/**
	 * Set by DecidedToStayConnected and cleared only by SetCellDisconnected.
	 */
	private boolean mDecidedToStayConnected;
	/**
	 * Guarded by this object's lock; observers are always called from a copy made by CloneList,
	 * never from this list directly.
	 */
	private ArrayList<WfCellMgrObserverItf> mObserverList;
	private WfConnectionChangeBroadcaster mConnectionChangeBroadcaster;
	private static final String module = "WfCellMgr";
	private CommunityCacheMgr mCommunityCache;
	private BehaviorMgrItf mBehaviorMgr;
	private TimeFactoryItf mTimeFactory;
	
	/**
	 * Two-step construction: the private constructor only stores the behavior manager, and
	 * Construct must run before use, otherwise mObserverList stays null and AddObserver would
	 * throw NullPointerException.
	 */
	public static WfCellMgr Create (BehaviorMgrItf behaviorMgr) throws WfException
	{
		WfCellMgr self = new WfCellMgr (behaviorMgr);
		self.Construct();
		return self;
	}
	/*------------------------------------------------------------------------------
	  observer management
	------------------------------------------------------------------------------*/
	public void AddObserver (WfCellMgrObserverItf observer)
	{
		synchronized (this) {
			mObserverList.add (observer);
		}
	}
	/**
	 * Plain cast; an interface implemented by another class makes this throw ClassCastException.
	 */
	public static WfCellMgr UpCast (WfCellMgrItf itf)
	{
		WfCellMgr mgr = (WfCellMgr) itf;
		return mgr;
	}
	public void SetCommunityManager (CommunityCacheMgr communityCacheMgr)
	{
		mCommunityCache = communityCacheMgr;
	}
	
	public CellData ToHessian ()
	{
		// Stays null when no cell is known, so callers must handle a null result.
		CellData hessianData = null;
		// The cell fields written below all come from this single snapshot, while GetCellQuality
		// further down takes the lock again on its own.
		WfCellItf cellData = GetCellData();
		if (cellData != null)
		{
			hessianData = new CellData();
			TCellNetworkType networkType = cellData.GetNetworkType();
			TCellDataState cellDataState = cellData.IsDataAvailable() ? TCellDataState.CLS_CELL_DATA_ENABLED : TCellDataState.CLS_CELL_DATA_DISABLED;
			TCellAround around = cellData.IsCellAround() ? TCellAround.CAS_CELL_AROUND : TCellAround.CAS_NO_CELL_AROUND;
			
			hessianData.setApn(cellData.GetApn());
			hessianData.setNetworkType(networkType.FromEnumToInt());
			hessianData.setSignal(cellData.GetRssi_dBm());
			hessianData.setQualityGrade(GetCellQuality());
			// Both states are stored as bytes taken from their enum integer codes.
			hessianData.setCellDataState((byte)cellDataState.FromEnumToInt());
			hessianData.setCellAround((byte)around.FromEnumToInt());
			SetCellStationLocation (cellData, hessianData);
		}
		return hessianData;
	}
	/**
	 * Maps technology-specific identifiers onto the generic plmn, lac and cellId fields: GSM gives
	 * PLMN, LAC and CID, while CDMA puts SID in plmn, NID in lac and BSID in cellId.
	 */
	private static void SetCellStationLocation(WfCellItf cellItf, CellData cellData)
	{
		int systemId;
		StringBuilder netowrkId = new StringBuilder ("");
		StringBuilder cellId = new StringBuilder ("");
		TCellTech cellTech = cellItf.GetTech ();
		
		switch (cellTech)
		{
			case CTC_GSM:
				systemId = cellItf.GetGsmPlmn ();
				netowrkId.append (cellItf.GetGsmLac());
				cellId.append (cellItf.GetGsmCid());
				break;
			case CTC_CDMA:
				systemId = cellItf.GetCdmaSid();
				netowrkId.append (cellItf.GetCdmaNid());
				cellId.append (cellItf.GetCdmaBsid());
				break;
			// Any other technology only logs a warning, at log level 2 or above, and returns,
			// leaving the location fields unset on the record.
			default:
				if (WfLog.mLevel >= 2)
				{
					WfLog.Warn (module, new StringBuilder ("Not setting cell station location param for unknown cell tech: ").append (cellTech));
				}
				return;
		}
		SetCellStationLocation (cellData, systemId, netowrkId.toString(), cellId.toString());
	}
	private static void SetCellStationLocation (CellData cellData, int systemId, String netowrkId, String cellId)
	{
		cellData.setPlmn (systemId);
		cellData.setLac (netowrkId);
		cellData.setCellId(cellId);
	}
	@Override
	public WfCellItf GetCellData()
	{
		synchronized (this) {
			WfCellItf result = WfCell.CopyInterface (mCellData);
			return result;
		}
	}

	@Override
	public int GetCellQuality()
	{
		synchronized (this) {
			// With no cell data, the fixed value -12345678 is returned instead of a grade.
			return (null != mCellData ? mCellData.GetPriorityGrade() : -12345678);
		}
	}
	/*------------------------------------------------------------------------------
	  WfCellMgrItf impl
	------------------------------------------------------------------------------*/
	@Override
	public WfCellItf GetConnectedCell()
	{
		WfCellItf result = null;
		synchronized (this) {
			// Connected here means both a stored snapshot and a set mCellConnected flag; otherwise
			// the result stays null.
			if (IsCellConnected())
				result = WfCell.CopyInterface (mCellData);
			return result;
		}
	}
	@Override
	public boolean IsPacketDataAvailable()
	{
		synchronized (this) {
			boolean available = (mCellData == null ? false : mCellData.IsDataAvailable());
			return available;
		}
	}
	@Override
	public void SetCellConnected (WfCellItf cellData, Traffic wefiOwnTraffic)
	{
		if (WfLog.mLevel >= 4)
		{
			WfLog.Debug (module, "*** SetCellConnected called");
		}
		// The cell data is stored, and any type-change observers run, before the connected flag is
		// raised, so OnCellConnected observers already see the new snapshot.
		DoSetCellData (cellData);
		ArrayList<WfCellMgrObserverItf> cloneList;
		synchronized (this) {
			mCellConnected = true;
			cloneList = CloneList (mObserverList);
		}
		// The copy is null only if the live list is null, which Create prevents.
		if (null != cloneList)
		{
			int size = cloneList.size();
			for (int i = 0; i < size; i++)
			{
				WfCellMgrObserverItf observer = cloneList.get(i);
				// Observers are called outside the lock, so one can call back into this manager or
				// add observers without deadlock or modifying the list being iterated.
				observer.CellMgr_OnCellConnected();
			}
		}
		// The broadcaster is optional and is told only after all observers have run.
		if (mConnectionChangeBroadcaster != null)
		{
			mConnectionChangeBroadcaster.ConnectionChanged ("Cell network connected");
		}
	}
	@Override
	public void DecidedToStayConnected()
	{
		if (WfLog.mLevel >= 4)
		{
			WfLog.Debug (module, "DecidedToStayConnected called");
		}
		// The behavior manager hears of the decision, stamped with local time, before the flag is
		// set and observers are told.
		long localTime = mTimeFactory.LocalTime();
		CellNetworkDecidedByWeFi notif = new CellNetworkDecidedByWeFi (localTime);
		Notify (notif);
		ArrayList<WfCellMgrObserverItf> cloneList;
		synchronized (this) {
			mDecidedToStayConnected = true;
			cloneList = CloneList (mObserverList);
		}
		if (null != cloneList)
		{
			int size = cloneList.size();
			for (int i = 0; i < size; i++)
			{
				WfCellMgrObserverItf observer = cloneList.get(i);
				observer.CellMgr_OnDecidedToStayConnected();
			}
		}
	}
	@Override
	public void SetCellDisconnected()
	{
		if (WfLog.mLevel >= 4)
		{
			WfLog.Debug (module, "*** SetCellDisconnected called");
		}
		ArrayList<WfCellMgrObserverItf> cloneList;
		synchronized (this) {
			// Disconnecting also drops the stay-connected decision, so a later connection starts
			// without it; the cell snapshot itself is kept.
			mCellConnected = false;
			mDecidedToStayConnected = false;
			cloneList = CloneList (mObserverList);
		}
		if (cloneList != null)
		{
			int size = cloneList.size();
			for (int i = 0; i < size; i++)
			{
				WfCellMgrObserverItf observer = cloneList.get (i);
				observer.CellMgr_OnCellNetworkDisconnected();
			}
		}
		if (mConnectionChangeBroadcaster != null)
		{
			mConnectionChangeBroadcaster.ConnectionChanged ("Cell network disconnected");
		}
	}
	public void OnCommCacheChange()
	{
		// Reapplies the community cache's operator data to the current snapshot after the cache
		// contents change.
		RestoreOpn();
	}
	/*------------------------------------------------------------------------------
	  core API impl
	------------------------------------------------------------------------------*/
	public boolean IsCellAvailable()
	{
		return mCellData != null;
	}
	@Override
	public boolean IsCellConnected()
	{
		// True only when a snapshot exists and the connected flag is set; a disconnect keeps the
		// data but clears the flag.
		return IsCellAvailable() && mCellConnected;
	}
	public boolean IsDecidedToStayConnected()
	{
		return mDecidedToStayConnected;
	}
	public void SetCellData (WfCellItf cellData)
	{
		if (WfLog.mLevel >= 4)
		{
			WfLog.Debug (module, "SetCellData called");
		}
		DoSetCellData (cellData);
	}
	/**
	 * WfApQuality computes the default score from the current snapshot; the nested SetCellQuality
	 * re-enters the same lock, which Java monitors allow.
	 */
	public void SetQualityToDefault()
	{
		synchronized (this) {
			int quality = WfApQuality.CellDefaultScore (mCellData);
			SetCellQuality (quality);
		}
	}
	public void SetCellQuality (int quality)
	{
		synchronized (this) {
			// With no cell data, the grade is simply dropped.
			if (null != mCellData)
			{
				WfCell cell = WfCell.UpCast (mCellData);
				cell.SetPriorityGrade (quality);
			}
		}
	}
	/*------------------------------------------------------------------------------
	  local
	------------------------------------------------------------------------------*/
	private WfCellMgr (BehaviorMgrItf behaviorMgr)
	{
		mBehaviorMgr = behaviorMgr;
	}
	private void Construct() throws WfException
	{
		mTimeFactory = TimeGlobals.GetFactory();
		mObserverList = CreateObserverList();
	}
	private void DoSetCellData (WfCellItf cellData)
	{
		ArrayList<WfCellMgrObserverItf> cloneList = null;
		// Both types default to CNT_UNKNOWN, so a missing snapshot counts as unknown: null to null
		// notifies nobody, while null to a known type reports CNT_UNKNOWN to that type.
		TCellNetworkType oldType = TCellNetworkType.CNT_UNKNOWN;
		TCellNetworkType newType = TCellNetworkType.CNT_UNKNOWN;
		synchronized (this) {
			if (mCellData != null)
			{
				oldType = mCellData.GetNetworkType();
			}
			if (cellData != null)
			{
				newType = cellData.GetNetworkType();
			}
			mCellData = WfCell.CopyInterface (cellData);
			if (null != mCellData)
			{
				// The copy's operator data is cleared first, so only what RestoreOpn supplies from
				// the community cache remains; without a cache it stays null.
				WfOpnCellItf nullOpn = null;
				mCellData.SetOpn (nullOpn);
			}
			// Runs after the assignment, so the cache fills in the new snapshot rather than the
			// old one.
			RestoreOpn();
			if (WfLog.mLevel >= 4)
			{
				WfLog.Debug (module, new StringBuilder ("DoSetCellData: ").append (LogWfCellItf (mCellData)));
			}
			// Observers are told only when the network type differs; a change in RSSI or APN alone
			// notifies no one.
			if (oldType != newType)
			{
				cloneList = CloneList (mObserverList);
			}
		}
		if (cloneList != null)
		{
			int size = cloneList.size();
			for (int i = 0; i < size; i++)
			{
				WfCellMgrObserverItf observer = cloneList.get (i);
				observer.CellMgr_OnNetworkTypeChanged (oldType, newType);
			}
		}
	}
	private void RestoreOpn()
	{
		if (null != mCommunityCache)
		{
			mCommunityCache.RestoreCellOpn (mCellData);
		}
	}
	/**
	 * Builds a one-line debug description in which the subscriber id appears only as its hash from
	 * WfPacketFieldHash.
	 */
	private static String LogWfCellItf (WfCellItf cellData)
	{
		String text;
		if (cellData == null)
		{
			text = "null";
		}
		else
		{
			StringBuilder sb = new StringBuilder ("");
			String subscriberId = cellData.GetSubscriberId();
			String subscriberIdHash = WfPacketFieldHash.SubscriberIdHash (subscriberId);
			sb.append ("name=").append (cellData.GetName());
			sb.append (",data=").append (cellData.IsDataAvailable());
			sb.append (",rssi=").append (cellData.GetRssi_dBm());
			sb.append (",apn=").append (cellData.GetApn());
			sb.append (",subscriberId=").append (subscriberIdHash);
			sb.append (",type=").append (cellData.GetNetworkType());
			sb.append (",tech=").append (cellData.GetTech());
			sb.append (",sub=").append (cellData.GetSubTech());
			// Only GSM and CDMA add station identifiers; any other technology adds none.
			switch (cellData.GetTech())
			{
				case CTC_GSM:
					sb.append (",plmn=").append (cellData.GetGsmPlmn());
					sb.append (",lac=").append (cellData.GetGsmLac());
					sb.append (",cid=").append (cellData.GetGsmCid());
					break;
				case CTC_CDMA:
					sb.append (",sid=").append (cellData.GetCdmaSid());
					sb.append (",nid=").append (cellData.GetCdmaNid());
					sb.append (",bsid=").append (cellData.GetCdmaBsid());
					break;
			}
			// Operator fields appear only when an operator entry is attached, which after
			// DoSetCellData depends on the community cache.
			WfOpnCellItf opn = cellData.GetOpn();
			if (opn != null)
			{
				sb.append (",OPN:type=").append (opn.GetOperatorType());
				sb.append (",net=").append (opn.GetNetworkId());
				sb.append (",capex=").append (opn.GetCapex());
				sb.append (",opex=").append (opn.GetOpex());
			}
			text = sb.toString();				
		}
		return text;
	}
	/*------------------------------------------------------------------------------
	  observer
	------------------------------------------------------------------------------*/
	public void SetConnectionChangeBroadcaster (WfConnectionChangeBroadcaster broadcaster)
	{
		mConnectionChangeBroadcaster = broadcaster;
	}
	private static ArrayList<WfCellMgrObserverItf> CreateObserverList()
	{
		ArrayList<WfCellMgrObserverItf> lst = new ArrayList<WfCellMgrObserverItf>();
		return lst;
	}
	/**
	 * Copies the list but shares the observers, so AddObserver calls made later do not affect an
	 * iteration already in progress; a null source gives null.
	 */
	private static ArrayList<WfCellMgrObserverItf> CloneList (ArrayList<WfCellMgrObserverItf> src)
	{
		ArrayList<WfCellMgrObserverItf> clone;
		if (null == src)
			clone = null;
		else
		{
			clone = CreateObserverList();
			int size = src.size();
			for (int i = 0; i < size; i++)
			{
				WfCellMgrObserverItf observer = src.get (i);
				clone.add (observer);
			}
		}
		return clone;
	}
	/*------------------------------------------------------------------------------
	************************        Behavior manager         ************************
	------------------------------------------------------------------------------*/
	@Override
	public void NotifyCellTechChanged (long timestamp, WfCellItf cellData, long rx, long tx)
	{
		if (WfLog.mLevel >= 4)
		{
			WfLog.Debug (module, new StringBuilder ("Cell tech changed: time=").append (timestamp).append (", tch=").append (WfEnumToString.CellTechStr (cellData.GetTech())).append (", sub=").append (WfEnumToString.CellSubTechStr (cellData.GetSubTech())));
		}
		// The new snapshot is stored first, so observers told about the out-of-scan data change,
		// and the notification below, see it.
		DoSetCellData (cellData);
		ArrayList<WfCellMgrObserverItf> cloneList;
		synchronized (this) {
			cloneList = CloneList (mObserverList);
		}
		if (null != cloneList)
		{
			int size = cloneList.size();
			for (int i = 0; i < size; i++)
			{
				WfCellMgrObserverItf observer = cloneList.get (i);
				observer.CellMgr_OnDataChangedOutOfScan();
			}
		}
		// The behavior manager is told last, with the caller's timestamp and rx/tx counters rather
		// than the local clock.
		CellTechChanged notif = new CellTechChanged (timestamp, rx, tx);
		Notify (notif);
	}
	/**
	 * The behavior manager is optional; with none, notifications are dropped.
	 */
	private void Notify (BaseNotif notif)
	{
		if (mBehaviorMgr != null)
		{
			mBehaviorMgr.Notify (notif);
		}
	}
	@Override
	public void NotifyRssiChanged (long timestamp, int newRssi_dBm)
	{
		// Only forwards the RSSI to the behavior manager; the stored snapshot's RSSI is not
		// updated here.
		CellRssiChanged notif = new CellRssiChanged (timestamp, newRssi_dBm);
		Notify (notif);
	}
}
