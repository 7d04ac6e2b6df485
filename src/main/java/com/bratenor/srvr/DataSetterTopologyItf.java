package com.bratenor.srvr;

public interface DataSetterTopologyItf
{
	void SetClientLocalIp( String clientLocalIp );
}
