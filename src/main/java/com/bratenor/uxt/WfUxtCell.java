/*
 * Fills the identity and property fields inherited from WfUxtLayerTwo from a cell description.
 * SetCellData marks the layer connected only when the data is non-null, then maps GSM and CDMA
 * identifiers into the three network id slots and zeroes them for any other technology. The
 * network type and operator type are stored as property bytes, and the remaining property slots
 * are set to zero.
 */
package com.bratenor.uxt;

import com.bratenor.logger.WfLog;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.opn.WfOpnCellItf;
import com.bratenor.types.uxt.TUxtConnType;

public class WfUxtCell extends WfUxtLayerTwo
{
	private WfCellItf mCellData;
	private final static String module = "UXT";
	
	public static WfUxtCell Create()
	{
		WfUxtCell uxt = new WfUxtCell();
		return uxt;
	}

	protected WfUxtCell()
	{
	}

	public void SetCellData(WfCellItf cellData)
	{
		mCellData = cellData;

		// A null argument only clears the connected flag; ids, properties and RSSI keep whatever
		// values they held before.
		mIsConnected = (mCellData != null);
		if (mIsConnected)
		{
			// RSSI in dBm is narrowed to a byte.
			mLastRssi = (byte) cellData.GetRssi_dBm();

			TCellTech cellTech = mCellData.GetTech();
			switch (cellTech)
			{
			case CTC_GSM:
				mNetId0 = (byte) TUxtConnType.UCT_3GPP.FromEnumToInt();
				mNetId1 = mCellData.GetGsmPlmn();
				mNetId2 = mCellData.GetGsmLac();
				mNetId3 = mCellData.GetGsmCid();
				break;

			case CTC_CDMA:
				mNetId0 = (byte) TUxtConnType.UCT_3GPP2.FromEnumToInt();
				mNetId1 = mCellData.GetCdmaSid();
				mNetId2 = mCellData.GetCdmaNid();
				mNetId3 = mCellData.GetCdmaBsid();
				break;

			default:
				// The warning is built and logged only at log level 2 or above; the ids are zeroed
				// either way.
				if (WfLog.mLevel >= 2)
				{
					WfLog.Warn(module, new StringBuilder("Unknown cell technology: ").append(cellTech));
				}

				mNetId0 = 0;
				mNetId1 = 0;
				mNetId2 = 0;
				mNetId3 = 0;
				break;
			}

			TCellNetworkType netType = cellData.GetNetworkType();
			WfOpnCellItf opn = cellData.GetOpn();
			// Falls back to OPN_NONE when the cell carries no operator data.
			TOpnOperatorType opType = TOpnOperatorType.OPN_NONE;
			if (opn != null)
			{
				opType = opn.GetOperatorType();
			}

			mNetProp4 = (byte) netType.FromEnumToInt();
			// Slots 5, 6 and 8 are always zero for a cell.
			mNetProp5 = 0;
			mNetProp6 = 0;
			mNetProp7 = (byte) opType.FromEnumToInt();
			mNetProp8 = 0;
		}
	}
}
