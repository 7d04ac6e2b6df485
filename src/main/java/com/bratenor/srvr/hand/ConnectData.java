package com.bratenor.srvr.hand;

import com.bratenor.srvr.DataSetterConnectItf;
import com.bratenor.srvr.ServerTalkerDataSupplierItf;
import com.bratenor.srvr.TSetupFlag;

import wefi.cl.OsInfoV10;

/**
 * Implements the connect data setter. All data initialized here goes to the CONNECT request.
 */
public class ConnectData implements DataSetterConnectItf
{
	private ServerTalkerDataSupplierItf mDataSupplier;

	public OsInfoV10 mOsInfo;
	public String mCellOperator;
	public int mDataChannelMask;
	public long mFlags;

	public static ConnectData Create(ServerTalkerDataSupplierItf dataSupplier)
	{
		return new ConnectData(dataSupplier);
	}

	private ConnectData(ServerTalkerDataSupplierItf dataSupplier)
	{
		mDataSupplier = dataSupplier;
	}

	public void RaiseSetupFlag(TSetupFlag setupFlag)
	{
		mFlags |= (1L << setupFlag.FromEnumToInt());
	}

	public void SetOsInfo(int osMajor, int osMinor, short osServicePack, int osBuild, int osRevision,
	    String osEdition, int osLanguage)
	{
		mOsInfo = HandlerUtils.CreateOsInfo(mDataSupplier, osMajor, osMinor, osServicePack, osBuild, osRevision, osEdition, osLanguage);
	}

	public void SetCellOperator(String cellOperator)
	{
		mCellOperator = cellOperator;
	}
}
