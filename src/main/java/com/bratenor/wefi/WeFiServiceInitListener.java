/*
 * Once the engine service finishes starting, adds the notification manager singleton and a new
 * sound manager to the engine's event listener, so both receive engine events from then on. It
 * also gives the notification manager the app name from resources.
 */
package com.bratenor.wefi;

import android.content.Context;

import com.bratenor.engine.EngineEventsLstnr;
import com.bratenor.engine.logic.IServiceInitListener;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.notifications.NotifMan;
import com.bratenor.ui.base.R;
import com.bratenor.wefi.sound.SoundMan;
import com.bratenor.wefi.sound.SoundManager;

public class WeFiServiceInitListener implements IServiceInitListener {
	protected static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WeFiApplication);
	
	public WeFiServiceInitListener() {
	}

	@Override
	public void onInitFinished(Context ctx, EngineEventsLstnr wefiEventsHndlr) {
		LOG.i("WeFiServiceInitListener.onInitFinished - register notifications manager and sound manager on sevice events listener");
		wefiEventsHndlr.add(NotifMan.getInstance());

		// Read from the context's string resources, so the name follows the device's locale.
		NotifMan.getInstance().setAppName(ctx.getString(R.string.config_app_name));

		// A new SoundMan is created on each call, so calling this twice would register two sound
		// handlers.
		SoundMan soundMan = new SoundMan(new SoundManager());
		wefiEventsHndlr.add(soundMan);
	}
}
