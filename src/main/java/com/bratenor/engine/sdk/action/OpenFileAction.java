/*
 * Opens a named file through the engine's commands when the client collection runs this direct
 * action for one SDK client.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

public class OpenFileAction extends SdkDirectRunnable {
	private String m_fileName; 
	
	public OpenFileAction(WeFiSdkClientIdentity clntId_, SdkEventsHandler appEvntsHndlr_, String fileName_) {
		super(clntId_, appEvntsHndlr_);
		m_fileName = fileName_;
	}
	
	/**
	 * Both arguments are ignored. The cast throws ClassCastException if the command object is not
	 * a ServiceCmds.
	 */
	@Override
	public void activate(SdkClient clnt_, WeFiSdkClientIdentity clntId) throws RemoteException {
		
		((ServiceCmds)SingleServiceContext.getInstance().cmds()).openFile(m_fileName);
	}
	
	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
