/*
 * Application class that registers the service-init and GUI-init listeners in onCreate, which
 * Android calls before any activity, service or receiver of the process is created.
 */
package com.bratenor.wefi;

import android.app.Application;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.ui.base.GuiSingleWefiApp;

public class WeFi extends Application {

	public WeFi() {
	}

	@Override
	public void onCreate() {
		super.onCreate();

		SingleServiceContext.setServiceInitListener(new WeFiServiceInitListener());
        GuiSingleWefiApp.setGuiInitListener(new WeFiGuiInitListener());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
