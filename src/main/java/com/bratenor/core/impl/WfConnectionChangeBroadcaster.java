/*
 * Fans out two events, connection changes and credential changes, to every notifier registered so
 * far. Register adds to the list under the object's lock. Each broadcast first copies the list
 * under that lock and then calls the notifiers outside it. A notifier registered during a
 * broadcast is therefore reached only from the next broadcast, and the loop never sees the list
 * change beneath it.
 */
package com.bratenor.core.impl;

import com.bratenor.core.WfConnectionChangeNotifierItf;
import com.bratenor.logger.WfLog;

import java.util.ArrayList;

/**
 * Passes every connection change, and every change of credentials, to the registered notifiers.
 */
public class WfConnectionChangeBroadcaster
{
	private static final String module = "ConnChange";

	public static WfConnectionChangeBroadcaster Create()
	{
		WfConnectionChangeBroadcaster self = new WfConnectionChangeBroadcaster();
		return self;
	}

	public void Register(WfConnectionChangeNotifierItf notifier)
	{
		synchronized (this)
		{
			// Duplicates are not filtered: a notifier registered twice is called twice per event.
			mNotifiers.add(notifier);
		}
	}

	/**
	 * reason is only logged.
	 */
	public void ConnectionChanged(String reason)
	{
		// The log message is built only when the level is 4 or higher.
		if (WfLog.mLevel >= 4)
			WfLog.Debug(module, "Connection changed: " + reason);
		ArrayList<WfConnectionChangeNotifierItf> notifiers = CopyNotifiers();
		for (int i = 0; i < notifiers.size(); i++)
			notifiers.get(i).ConnectionChange_OnConnectionChange();
	}

	public void CredentialsChanged()
	{
		ArrayList<WfConnectionChangeNotifierItf> notifiers = CopyNotifiers();
		for (int i = 0; i < notifiers.size(); i++)
			notifiers.get(i).ConnectionChange_OnCredentialsChanged();
	}

	/**
	 * The copy is what lets callbacks run without holding the lock, so a notifier may itself call
	 * Register.
	 */
	private ArrayList<WfConnectionChangeNotifierItf> CopyNotifiers()
	{
		synchronized (this)
		{
			return new ArrayList<WfConnectionChangeNotifierItf>(mNotifiers);
		}
	}

	private WfConnectionChangeBroadcaster()
	{
	}

	private ArrayList<WfConnectionChangeNotifierItf> mNotifiers = new ArrayList<WfConnectionChangeNotifierItf>();
}
