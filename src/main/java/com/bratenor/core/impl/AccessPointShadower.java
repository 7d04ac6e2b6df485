/*
 * Groups the non-aged access points of a scan by SSID, encryption mode and type, and in each group
 * leaves one visible and marks the rest shadowed. A connected access point wins its group;
 * otherwise a strictly stronger RSSI is needed to displace the current winner. Only the visible
 * winners then have their quality recalculated from the current cell data. While packet data is
 * available, the cell manager's cell quality comes from the visible AP with a historic cell score
 * that ranks highest under the sorter's RssiOrdering, or is set to default if no visible AP has
 * such a score. The strongest-AP field is reset at the start of every recalculation.
 */
package com.bratenor.core.impl;

import com.bratenor.core.qual.WfApQuality;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.types.WfCellItf;
import com.bratenor.util.WfHashMapIterator;

import java.util.HashMap;
import java.util.Map;

/** Decides which access points are shadowed by others with the same
 * SSID, encryption mode and type, and recalculates their quality
 */
public class AccessPointShadower implements
		WfUnknownItf {

	/**
	 * Tag used for the debug log line.
	 */
	private static final String module = "ApMgr";

	/**
	 * AP whose historic cell score was last copied to the cell manager during the current
	 * recalculation; null means none, which leads to the default quality.
	 */
	private AccessPoint mStrongestApWithHistoricCellQuality; 
	private WfCellMgr mCellMgr;
	private AccessPointSorter mSorter;

	public static AccessPointShadower Create (WfCellMgr cellMgr, AccessPointSorter sorter){
		AccessPointShadower self = new AccessPointShadower(cellMgr,sorter);
		return self;
	}
	private AccessPointShadower(WfCellMgr cellMgr, AccessPointSorter sorter){

		mCellMgr = cellMgr;
		mSorter = sorter;
	}
	/**
	 * A null map is ignored, leaving shadow flags and cell quality untouched. Aged access points
	 * are skipped, so their shadow flag keeps its old value.
	 */
	public void SetShadowingAndRecalculateQuality(HashMap<Bssid, AccessPoint> data){
		if(data != null)
		{
			// get All aps from data
			HashMap<MltplSsidKey, AccessPoint> visibleSpotMap = CreateVisibleSpotsMap();
			WfHashMapIterator<Bssid, AccessPoint> iter = CreateIterator(data);
			while(iter.hasNext()){
				Map.Entry<Bssid, AccessPoint> entry = iter.next();
				AccessPoint element_ap = entry.getValue();

				if(!element_ap.IsAged()){
					// find a shadowed spot....
					DecideShadowing(visibleSpotMap,element_ap);
				}
			}
			RecalculateQuality(visibleSpotMap);
		}
	}
	//*************************************************************
	private void DecideShadowing(HashMap<MltplSsidKey, AccessPoint> visibleSpotMap,AccessPoint current){
		MltplSsidKey key = MltplSsidKey.Create(current.GetSsid(), current.GetEncMode(),current.GetType());
		boolean currentShouldBeVisible = true;
		// Example: A at -60 dBm is already the group's visible spot and B at -70 dBm arrives. B
		// does not beat A, so B is shadowed and A stays in the map; had B been at -50 dBm, A would
		// be shadowed and B would take its place.
		AccessPoint previous = visibleSpotMap.get(key);
		if(previous != null)// if spot with matching ssid is found -*compete*-to visible
		{	// note:current is currently visible
			currentShouldBeVisible = IsLeftOvershadowsRight(current, previous);
			if(currentShouldBeVisible){
				previous.SetShadowed(true);
			}
		}
		if(currentShouldBeVisible){
			current.SetShadowed(false);
			visibleSpotMap.put(key, current);
		}else{// found overshadowing spot
			current.SetShadowed(true);
		}
	}
	private static HashMap<MltplSsidKey, AccessPoint> CreateVisibleSpotsMap(){
		HashMap<MltplSsidKey, AccessPoint> visibleSpotMap = new HashMap<MltplSsidKey, AccessPoint>();
		return visibleSpotMap;
	}
	private static WfHashMapIterator<Bssid, AccessPoint> CreateIterator(HashMap<Bssid, AccessPoint> data){
		WfHashMapIterator<Bssid, AccessPoint> iter = new WfHashMapIterator<Bssid, AccessPoint>(data);
		return iter;
	}
	private boolean IsLeftOvershadowsRight(AccessPoint left, AccessPoint right)
	{
		boolean leftWins = true;// default - the right loses to the left
		if(left.IsConnected())   //we are talking about aps neither of which is aged
        {
            if (right.IsConnected())
            {
                // Two connected spots in one group throw IllegalStateException, which escapes
                // SetShadowingAndRecalculateQuality.
                throw new IllegalStateException("two spots are marked connected");
            }
        }
        else if (right.IsConnected())
        {
                leftWins = false;
        }
        else // run a comparison
        {
            // Strictly greater is required, so at equal RSSI the right side, the spot already
            // visible, keeps its place.
            final boolean gtDbm = left.GetRssi_dBm() > right.GetRssi_dBm();
            if(!gtDbm)
            {
                leftWins = false;
            }
        }
        return leftWins;
    }
	private void RecalculateQuality(HashMap<MltplSsidKey, AccessPoint> visible){
		// Cell quality is reset to 0 first; when packet data is unavailable it stays 0 whatever
		// the APs hold.
		boolean cellularAvailable = mCellMgr.IsPacketDataAvailable();
		ResetGlobalCellQuality();
		if(visible != null)
		{
			WfCellItf cellData = mCellMgr.GetCellData();

			// calculate quality of all the visible points
			WfHashMapIterator<MltplSsidKey, AccessPoint> iter = GetIterator(visible);
			while(iter.hasNext()){
				Map.Entry<MltplSsidKey, AccessPoint> entry = iter.next();
				AccessPoint ap = entry.getValue();

				// Only visible spots are recalculated; shadowed ones keep their previous quality.
				ap.RecalculateQuality(cellData);
				if (cellularAvailable)
				{
					UpdateGlobalCellQuality(ap);
				}
			}
		}
		// The strongest AP is still null here when no visible AP had a historic cell score.
		if(cellularAvailable &&  mStrongestApWithHistoricCellQuality == null)
		{
			mCellMgr.SetQualityToDefault();

		}
		// 4 is the debug log level
		if (WfLog.mLevel >= 4)
		{
			WfLog.Debug(module,CellQualityLog());
		}
	}
	private void ResetGlobalCellQuality(){

		// global quality is not defined unless there is an AP
		//that has a quality value from cell data 
		mStrongestApWithHistoricCellQuality = null;
		mCellMgr.SetCellQuality(0);
	}

	private static WfHashMapIterator<MltplSsidKey, AccessPoint> GetIterator(HashMap<MltplSsidKey, AccessPoint> map){
		WfHashMapIterator<MltplSsidKey, AccessPoint> iter = new WfHashMapIterator<MltplSsidKey, AccessPoint>(map);
		return iter;
	}

	private void UpdateGlobalCellQuality(AccessPoint ap){
		WfApQuality q = ap.GetAccessPointQuality();
		// The first AP with a historic score is taken unconditionally, and later ones replace it
		// only when CurrentApIsStronger agrees.
		if (q.HasHistoricCellScore() && CurrentApIsStronger(mStrongestApWithHistoricCellQuality,ap))
		{
			mCellMgr.SetCellQuality(q.GetCellScore());
			mStrongestApWithHistoricCellQuality = ap;
		}

	}
	private boolean CurrentApIsStronger(AccessPoint prevApWhichMayBeNull,AccessPoint currentAp){
		boolean stronger = true;
		if(prevApWhichMayBeNull != null)
		{
			// The current AP wins only on a positive RssiOrdering result. Zero keeps the earlier
			// AP, so on a tie the choice depends on HashMap iteration order.
			int comp = mSorter.RssiOrdering(prevApWhichMayBeNull,currentAp);
			if(comp <= 0){
				stronger = false;
			}
		}
		return stronger;
	}

	
	/**
	 * Yields, for example, "Cell quality is: <q> (default, because no AP has cell quality)", or
	 * the AP's ApLogString text built with "taken from" inside the parentheses.
	 */
	private String CellQualityLog(){
		StringBuilder sb = new StringBuilder("Cell quality is: ");
		sb.append(mCellMgr.GetCellQuality());
		sb.append(" (");
		if (mStrongestApWithHistoricCellQuality == null)
		{
			sb.append("default, because no AP has cell quality");
		}
		else
		{
			sb.append(ApMsg(mStrongestApWithHistoricCellQuality, "taken from"));
		}
		sb.append(')');
		return sb.toString();
	}
	/**
	 * A null AP gives "taken from: <null>"; otherwise the formatting is left to
	 * AccessPoint.ApLogString.
	 */
	private static String ApMsg(AccessPoint ap, String msg){
		String s;
		if (ap==null)
		{
			StringBuilder sb = new StringBuilder(msg);
			sb.append(": <null>");
			s= sb.toString();
		}
		else
		{
			s=ap.ApLogString(msg);
		}
		return s;
	}
}
