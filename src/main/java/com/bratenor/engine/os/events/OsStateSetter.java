package com.bratenor.engine.os.events;

/**
 * Receives each new OS state that the receivers commit, before the OS listener hears of it.
 */
public interface OsStateSetter
{
	public void setOsState(OSState osState);
}
