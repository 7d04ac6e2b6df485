/*
 * Describes one cell network for the ANDSF calls: radio type, signal, cell location and the
 * current and home operators, added to the relationships kept by the base class. Operator ids come
 * in as ints, are stored as strings and are read back as ints through toInt. getCanonicalName
 * builds a key from the operator id and the GSM or CDMA location, and toString starts with that
 * key. shallowCloneInto copies this class's fields and the base relationships and ranks into a
 * WeFiCellInfo.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * A cell network as the ANDSF calls see it: radio type, signal, cell identity and the current and
 * home (SIM) operators.
 */
public class WeANDSFCellInfo extends WeANDSFNetworkInfo
{
	private static final String CANONICAL_PREFIX = "/CELL/";

	protected WeANDSFCellType m_type;
	protected int m_rssi;
	protected String m_currentNetworkOperatorName;
	protected String m_currentNetworkOperatorId;
	protected String m_homeNetworkOperatorName;
	protected String m_homeNetworkOperatorId;
	/**
	 * The constructor sets at most one of the two locations, matching the runtime class of the
	 * CellLocation it gets; the setters can set either one.
	 */
	private GsmCellLocation m_gsmCellLocation;
	private CdmaCellLocation m_cdmaCellLocation;

	public static final Parcelable.Creator<WeANDSFCellInfo> CREATOR = new Parcelable.Creator<WeANDSFCellInfo>() {
		public WeANDSFCellInfo createFromParcel(Parcel in) {
			WeANDSFCellInfo res = new WeANDSFCellInfo();
			res.readFromParcel(in);
			return res;
		}

		public WeANDSFCellInfo[] newArray(int size) {
			return new WeANDSFCellInfo[size];
		}
	};

	public WeANDSFCellInfo() {
	}

	public WeANDSFCellInfo(WeANDSFCellType type, int rssi, CellLocation cellLocation, NetworkOperatorRelationship operRelation,
			String currentOperatorName, int currentOperatorId, String homeOperatorName, int homeOperatorId,
			NetworkUserRelationship userRelation) {
		super(operRelation, userRelation);
		m_type = type;
		m_rssi = rssi;
		// A null CellLocation, or one that is neither GSM nor CDMA, leaves both locations null,
		// and the canonical name then ends after the operator id.
		if (cellLocation instanceof GsmCellLocation)
			setCellLocation((GsmCellLocation) cellLocation);
		if (cellLocation instanceof CdmaCellLocation)
			setCellLocation((CdmaCellLocation) cellLocation);
		m_currentNetworkOperatorName = currentOperatorName;
		// Stored as text, e.g. 310260 becomes "310260"; the getters parse it back.
		m_currentNetworkOperatorId = String.valueOf(currentOperatorId);
		m_homeNetworkOperatorName = homeOperatorName;
		m_homeNetworkOperatorId = String.valueOf(homeOperatorId);
	}

	public WeANDSFCellType getCellType() {
		return m_type;
	}

	public int getRssi() {
		return m_rssi;
	}

	public String getCurrentNetworkOperatorName() {
		return m_currentNetworkOperatorName;
	}

	/**
	 * The operator code (MCC and MNC) as a number, 0 when it is missing or not numeric.
	 */
	public int getCurrentNetworkOperatorId() {
		return toInt(m_currentNetworkOperatorId);
	}

	public String getHomeNetworkOperatorName() {
		return m_homeNetworkOperatorName;
	}

	public int getHomeNetworkOperatorId() {
		return toInt(m_homeNetworkOperatorId);
	}

	public GsmCellLocation getGsmCellIdentity() {
		return m_gsmCellLocation;
	}

	public CdmaCellLocation getCdmaCellIdentity() {
		return m_cdmaCellLocation;
	}

	public void setCellLocation(GsmCellLocation cellLocation) {
		m_gsmCellLocation = cellLocation;
	}

	public void setCellLocation(CdmaCellLocation cellLocation) {
		m_cdmaCellLocation = cellLocation;
	}

	/**
	 * One name per cell: the current operator, then the GSM LAC and CID or the CDMA SID, NID and
	 * base station id.
	 */
	public String getCanonicalName() {
		// E.g. operator "310260" with GSM LAC 1234 and CID 5678 gives /CELL/310260/1234:5678; with
		// no location the key is /CELL/310260/.
		StringBuilder sb = new StringBuilder(CANONICAL_PREFIX);
		sb.append(m_currentNetworkOperatorId).append("/");
		// The GSM location wins when both locations were set through the setters.
		if (m_gsmCellLocation != null)
			sb.append(m_gsmCellLocation.getLac()).append(":").append(m_gsmCellLocation.getCid());
		else if (m_cdmaCellLocation != null)
			sb.append(m_cdmaCellLocation.getSystemId()).append(":").append(m_cdmaCellLocation.getNetworkId())
					.append(":").append(m_cdmaCellLocation.getBaseStationId());
		return sb.toString();
	}

	/**
	 * Copies the fields of this class into the target; references are shared.
	 */
	public void shallowCloneInto(WeFiCellInfo into) {
		// Base values go through the target's setters; this class's fields are then written
		// directly.
		into.setOperatorRelationship(getOperatorRelationship());
		into.setUserRelationship(getUserRelationship());
		into.setPriorityRank(getPriorityRank());
		into.setSubstantiallyBetterThan(getSubstantiallyBetterThan());
		// The target is viewed as a WeANDSFCellInfo so that this class's private fields can be
		// written on it.
		WeANDSFCellInfo target = into;
		target.m_type = m_type;
		target.m_rssi = m_rssi;
		target.m_currentNetworkOperatorName = m_currentNetworkOperatorName;
		target.m_currentNetworkOperatorId = m_currentNetworkOperatorId;
		target.m_homeNetworkOperatorName = m_homeNetworkOperatorName;
		target.m_homeNetworkOperatorId = m_homeNetworkOperatorId;
		target.m_gsmCellLocation = m_gsmCellLocation;
		target.m_cdmaCellLocation = m_cdmaCellLocation;
	}

	/**
	 * Integer.parseInt throws for null, for non-numeric text and for values beyond the int range,
	 * and each of these yields 0 here; e.g. "abc" gives 0.
	 */
	private static int toInt(String val) {
		try {
			return Integer.parseInt(val);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public String toString() {
		return getCanonicalName() + ",type=" + m_type + ",rssi=" + m_rssi + "," + super.toString();
	}
}
