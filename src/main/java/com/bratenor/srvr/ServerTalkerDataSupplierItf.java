package com.bratenor.srvr;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TOsCode;

/**
 * Platform data that the server requests carry.
 */
public interface ServerTalkerDataSupplierItf extends WfUnknownItf
{
	void GetRegisterData( DataSetterRegisterItf dataSetter );
	void GetConnectData( DataSetterConnectItf dataSetter );
	void GetTopologyData( DataSetterTopologyItf dataSetter );
	TOsCode GetOsCode();
	TConnType GetConnectionType();
	String GetDirForLargeDownloads();
}
