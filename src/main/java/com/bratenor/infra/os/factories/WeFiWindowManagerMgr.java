package com.bratenor.infra.os.factories;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

/**
 * implementation of the window manager interface as a wrapper of the API
 */
public class WeFiWindowManagerMgr implements WindowManagerItf {

	private WindowManager m_windowMgr;

	public WeFiWindowManagerMgr(Context context) {
		m_windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public Display getDefaultDisplay() {
		return m_windowMgr.getDefaultDisplay();
	}
}
