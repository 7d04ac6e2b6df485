package com.bratenor.engine.logic;

import android.content.Context;

import com.bratenor.engine.EngineEventsLstnr;

/**
 * Told by SingleServiceContext when the service context is initialised, so the application can add
 * its own listeners to the engine's events.
 */
public interface IServiceInitListener {

    void onInitFinished(Context ctx, EngineEventsLstnr wefiEventsHndlr);
}
