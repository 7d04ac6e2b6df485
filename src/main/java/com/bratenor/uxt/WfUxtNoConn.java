/*
 * Stands for having no connection: a layer-two entry whose first id holds the no-connection type
 * code and whose other ids are zero.
 */
package com.bratenor.uxt;

import com.bratenor.types.uxt.TUxtConnType;

public class WfUxtNoConn extends WfUxtLayerTwo 
{
	public static WfUxtNoConn Create()
	{
		WfUxtNoConn self=new WfUxtNoConn();
		return self;
	}
	protected WfUxtNoConn()
	{
		mNetId0 = (byte)TUxtConnType.UCT_NO_CONNECTION.FromEnumToInt();
		mNetId1 = 0;
		mNetId2 = 0;
		mNetId3 = 0;
	}


}
