package com.bratenor.dtct.generic.trns;

import com.bratenor.dtct.WfStateEnv;
import com.bratenor.dtct.wispr.TWisprStateType;
import com.bratenor.xcpt.WfException;

/***************************************************************
*  This state handler is just like the state follower from 
*  Discovery state, except it have to update the URL with the
*  redirection URL (before issuing the Discovery HTTP GET).
***************************************************************/
public class WfDiscoveryToDiscovery extends WfToDiscovery {
	
	public static WfDiscoveryToDiscovery Create () throws WfException {
		WfDiscoveryToDiscovery ans = new WfDiscoveryToDiscovery ();
		ans.Construct();
		return ans;
	}
	
	private void Construct () throws WfException {
		mToState = TWisprStateType.WF_WSP_DISCOVERY; //this is our goal
	}

	private WfDiscoveryToDiscovery () {
		super ();
	}
	
	@Override
	public String DebugName() {
		return "Discovery -> Discovery";
	}

	@Override
	public void ChangeState(WfStateEnv env) throws WfException 
	{ 
		// The redirect URL must be copied into env.mUrl before calling the parent, because the
		// parent clears env.mRedirectUrl before it issues the GET.
		synchronized (env) {
			//Update the URL for the Discovery phase
			env.mUrl = env.mRedirectUrl;
		}
		//Call the parent to perform the actual state change (issues HTTP get)
		super.ChangeState (env); 
	}
	
}
