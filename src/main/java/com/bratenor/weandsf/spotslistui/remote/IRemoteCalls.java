/*
 * Two sets of calls pass through here. Outgoing requests are init, search, prioritize, counter
 * update, refresh and unregister. Incoming replies are prioritized lists, search results and
 * service disconnection, which the RemoteCallsManager implementation forwards to the current spots
 * list activity.
 */
package com.bratenor.weandsf.spotslistui.remote;

import android.app.Activity;

import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.weandsf.spotslistui.WeANDSFSpotsListActivity;

import java.util.ArrayList;
import java.util.List;

public interface IRemoteCalls
{
	public void searchNetworksInVicinity(WeANDSFSearchFilter searchFilter);
	public void init(WeANDSFSpotsListActivity activity);
	public void prioritize(ArrayList<WeANDSFNetworkInfo> netLst);
	public void sendPrioritizeResponse(List<WeANDSFNetworkInfo> orderedList);
	void unregister(Activity activity);
	void sendSearchResponse(List<WeANDSFSearchResponse> spots, WeFiLocation loc);
	void sendServiceDisconnected();
	public void updateCustomCounter(String counterName, int countToAdd);
	void refresh();
}
