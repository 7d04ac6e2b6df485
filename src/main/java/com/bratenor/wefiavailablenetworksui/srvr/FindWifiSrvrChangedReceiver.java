/*
 * Listens for a broadcast, takes the "url" string extra from the intent and writes it into
 * GuiPrefs as the FindWiFi server URL. Before that it initialises GuiSingleWefiApp with a new
 * instance, and after the write it logs the value.
 */
package com.bratenor.wefiavailablenetworksui.srvr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.base.GuiSingleWefiApp;

public class FindWifiSrvrChangedReceiver extends BroadcastReceiver {
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        // Runs before GuiPrefs is touched, and a fresh GuiSingleWefiApp instance is passed each
        // time a broadcast arrives.
        GuiSingleWefiApp.init(ctx, new GuiSingleWefiApp());
    	
        // If the intent has no "url" extra, getStringExtra returns null and that null is handed to
        // the preference setter unchanged.
        String newSrvrUrl = intent.getStringExtra("url");
        GuiPrefs.getInstance().setFindWiFiServerUrl(newSrvrUrl);
        LOG.d("FindWifiSrvrChangedReceiver.onReceive: new url = ", newSrvrUrl);
    }
}
