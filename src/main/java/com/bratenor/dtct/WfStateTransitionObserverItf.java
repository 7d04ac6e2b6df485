package com.bratenor.dtct;

import com.bratenor.dtct.wispr.TWisprStateType;
import com.bratenor.lang.WfUnknownItf;

/*-----------------------------------------------------------------------------+
|                      <WfStateTransitionObserverItf> interface				   |                    
+------------------------------------------------------------------------------+
| Purpose: Useful for getting back to the main object with information on the  |
|          success of a certain state transition. For example, after using a    |
|          HTTP client to send a transaction we get here to move the main state|
|          machine to the next state.                                          |
|          this interface can also be used by any component which wants to     |
|          use the service detector in order to test for access availability,  |
|          and get notified on the result.                                     |
+-----------------------------------------------------------------------------*/
public interface WfStateTransitionObserverItf extends WfUnknownItf
{

	// completion of an asynchronous wispr state transition
	void WisprStateTransition_OnComplete(TWisprStateType State);

}
