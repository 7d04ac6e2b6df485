/*
 * Declares a query interface, extending WfUnknownItf, through which a caller obtains access-point
 * data snapshots, the connection filter, and grade, beacon, network-id, capex and opex figures for
 * the connected network and the best candidate.
 */
package com.bratenor.behave;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.hes.TConnFilter;

public interface BehaviorApProviderItf extends WfUnknownItf {

	public abstract BehaviorApProviderDataItf BehaviorApProvider_GetAllData (boolean fromLinkedList);
	public abstract TConnFilter	BehaviorApProvider_GetConnFilter();
	public abstract int BehaviorApProvider_GetConnectedGrade();
	public abstract int	BehaviorApProvider_GetBestCandidateGrade();
	public abstract BeaconItf BehaviorApProvider_GetConnectedBeacon ();
	public abstract int	BehaviorApProvider_GetConnectedOpnNetworkId();
	public abstract float BehaviorApProvider_GetConnectedCapex ();
	public abstract float BehaviorApProvider_GetConnectedOpex ();

}
