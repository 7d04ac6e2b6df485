/*
 * Builds the transition from the disconnected state into Discovery, which inherits all HTTP
 * handling from its parent and only sets the target state and a debug label.
 */
package com.bratenor.dtct.generic.trns;

import com.bratenor.dtct.wispr.TWisprStateType;
import com.bratenor.xcpt.WfException;

/***************************************************************
*  This state handler come to perform the Discovery phase
*  
***************************************************************/

public class WfDisconnectedToDiscovery extends WfToDiscovery {

	
	/**
	 * The private constructor makes this the only way in, so Construct always runs and sets the
	 * target state before the instance is used.
	 */
	public static WfDisconnectedToDiscovery Create () throws WfException {
		WfDisconnectedToDiscovery ans = new WfDisconnectedToDiscovery ();
		ans.Construct();
		return ans;
	}

	private void Construct () throws WfException {
		synchronized (this) {
			mToState = TWisprStateType.WF_WSP_DISCOVERY; //this is our goal
		}
	}
	
	private WfDisconnectedToDiscovery () {
		super ();
	}
	
	@Override
	public String DebugName() {
		return "Disconnected -> Discovery";
	}

	
	
	
}
