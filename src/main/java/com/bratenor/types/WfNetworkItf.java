package com.bratenor.types;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TConnType;

/**
 * A network that the engine can rank: a Wi-Fi beacon or access point, or a cell.
 */
public interface WfNetworkItf extends WfUnknownItf
{
	TConnType GetConnType();

	// position in a prioritized list, -1 when not ranked
	int GetPriorityIndex();

	// quality grade that the ranking compares
	int GetPriorityGrade();

	// how many networks above this one in the ranking are substantially better
	int GetNumReselectRecommendations();

	// information that an outside party gave on this network, or null
	Wf3rdPartyInfoItf Get3rdPartyInfo();
}
