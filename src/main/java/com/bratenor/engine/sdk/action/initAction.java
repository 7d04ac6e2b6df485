/*
 * Handles an SDK client's init request through three gates. First the engine must be allowed to
 * run, then the key must be valid for the client's level flags. Only after both does it build a
 * new SdkClient from the supplied callback and versions and add it to the client collection.
 * Replies go through the callback given to the constructor, so activate expects a null client,
 * matching nullCallbackAllowed returning true. Failure replies carry no state and a null client
 * id, and the run-not-allowed case also stops EngineService.
 */
package com.bratenor.engine.sdk.action;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.bratenor.engine.Engine;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.EngineService;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkCertificateInfo;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.util.General;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;

public class initAction extends SdkDirectRunnable {
	private IWeANDSFCallback m_callbackToAdd;
	private String m_key;
	private WeFiSdkClientVersion m_clntVer;
	private WeANDSFCallingAppInfo m_otherVer;


	public initAction(IWeANDSFCallback callback_, WeFiSdkClientIdentity clntId_, SdkEventsHandler sdkEvntsHndlr_, String key_,
			WeFiSdkClientVersion clntVer_, WeANDSFCallingAppInfo otherVer_) 
	{
		super(clntId_, sdkEvntsHndlr_);
		m_callbackToAdd = callback_;
		m_key = key_;
		m_clntVer = clntVer_;
		m_otherVer = otherVer_;
		
		// Both version objects must be non-null, because toString is called on them here.
		LOG.i("initAction Ctor finished: clntVer=", m_clntVer.toString(), " otherVer=", m_otherVer.toString());
	}
	
	/**
	 * Tests the onInitReplyExtended bit of the client's level flags. A null id or any thrown error
	 * yields false, so the client gets the basic reply.
	 */
	private boolean wantsExtendedStateCallback(){
		boolean wants = false;
		try {
			if(m_clntId!=null && (m_clntId.levelFlags() & WeFiCallbackBitFlags.onInitReplyExtended.getValue()) > 0){
				wants = true;
			}
		} catch (Throwable e) {
			LOG.e("exception in wantsExtendedStateCallback - probably initAction failed ", Log.getStackTraceString(e));
		}
		return wants;
	}
	
	private void sendReply(WeFiSdkClientIdentity clntId_, WeANDSFResults wefiRes_, boolean sendState_, String initFailDesc_) throws RemoteException {
		WeFiBasicState wefiState = null;
		if(sendState_){
			wefiState = state();
		}
		
		// No reply is sent for an OK result whose state is null, which happens when sendState_ is
		// false or state() returns null. Every non-OK result is sent, with or without state.
		if (wefiState != null  || !WeANDSFResults.OK.equals(wefiRes_)){
			if(wantsExtendedStateCallback()){
				// Engine context text is attached only when state exists and the tech application
				// flag is set.
				if (wefiState != null && EnginePrefs.getInstance().getIsTechApplicationActive()) {
					String engineStr =  com.bratenor.engine.Engine.EngineContext.getEngineContext().toString();
					((WeFiExtendedState)wefiState).setEngineContextData(engineStr);
				}
				m_callbackToAdd.onInitReplyExtended(clntId_, wefiRes_, (WeFiExtendedState)wefiState, General.getWefiSettings(), initFailDesc_);
			}else{
				m_callbackToAdd.onInitReplyBasic(clntId_, wefiRes_, wefiState);
			}
		}
	}

	@Override
	public void activate(SdkClient clnt_, WeFiSdkClientIdentity clntId_) throws RemoteException {
		if(clnt_ != null){
			LOG.e("initAction got a none null callback on activate - this must be a mistake!");
		}
		
		LOG.i("initAction: Checking if WeFiRunAllowed");

		// If running is not allowed, the reply uses the mapped reason and the engine's description
		// with no state, and the engine service is stopped after the reply.
		boolean wefiAllowed = SingleServiceContext.getInstance().checkWeFiRunAllowed();
		if (!wefiAllowed) {
			WeFiEventsInitFailedReason initFailReason = SingleServiceContext.getInstance().getInitFailReason();
			String initFailDesc = SingleServiceContext.getInstance().getInitFailDescription(initFailReason);
			LOG.w("Wefi init failed: ", initFailReason, " initFailDesc=", initFailDesc);
			WeANDSFResults res = fromWeFiEventsInitFailedReason(initFailReason);
			sendReply(null, res, false/*sendState*/, initFailDesc);
			SingleWeFiApp.getInstance().App().stopService(new Intent(SingleWeFiApp.getInstance().App(), EngineService.class));
			return;
		}
		
		LOG.i("initAction: Validating key");
		
		SdkCertificateInfo certInf = new SdkCertificateInfo(m_key);
		
		// Any key result other than OK is sent back as is, with "Wrong Key" as the failure text,
		// and no client is registered.
		WeANDSFResults keyRes = certInf.isValid(m_clntId.levelFlags());
		if(keyRes != WeANDSFResults.OK){
			LOG.w("initAction: invalid key: ", keyRes);
			sendReply(null, keyRes, false/*sendState*/, "Wrong Key");
			return;
		}
		
		LOG.i("initAction: Creating new client instance");
		SdkClient newClnt = new SdkClient(this.m_callbackToAdd, certInf, this.m_clntVer, this.m_otherVer);
		
		LOG.i("initAction: Adding callback");
		// The OK reply comes only after the client is added and its package is recorded. If either
		// step throws, no reply is sent.
		this.clntsColl().addCallback(m_clntId, newClnt);
		
		SingleServiceContext.getInstance().addPackage(this.m_otherVer);
		
		LOG.d("initAction: added new callback to list, version: " + m_clntVer.toString(), " clntId=", m_clntId.toString());
		
		sendReply(m_clntId, WeANDSFResults.OK, true/*sendState*/, null);
	}

	@Override
	public boolean nullCallbackAllowed() {
		return true;
	}

	private WeANDSFResults fromWeFiEventsInitFailedReason(WeFiEventsInitFailedReason initFailReason) {
		// Four known reasons map to their own results. Any other reason is logged and reported as
		// GENERAL_ERROR, and a null reason throws NullPointerException at the switch.
		WeANDSFResults result = WeANDSFResults.GENERAL_ERROR;
		switch (initFailReason) {
		case NOT_ACCEPTED_EULA:
			result = WeANDSFResults.EULA_NOT_ACCEPTED;
			break;
		case NOT_ALLOWED_BY_CARRIER:
			result = WeANDSFResults.INIT_FAILED_NOT_ALLOWED_BY_CARRIER;
			break;
		case WEFI_ALREADY_INSTALLED:
			result = WeANDSFResults.INIT_FAILED_WEFI_ALREADY_INSTALLED;
			break;
		case NOT_MASTER_WEFI_APP:
			result = WeANDSFResults.INIT_FAILED_NOT_MASTER_WEFI_APP;
			break;
		default:
			LOG.e("initAction:fromWeFiEventsInitFailedReason - can't convert from ", initFailReason);
		}
		return result;
	}
}
