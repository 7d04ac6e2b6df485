/*
 * Holds a shared GUI-section logger and, after the host activity is created, a reference to it
 * typed as WeFiAvailableNetworksActivity.
 */
package com.bratenor.wefiavailablenetworksui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

abstract class WeFiAvailableNetworksFragment extends Fragment
{
	protected final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

	/**
	 * Stays null if another kind of activity hosts the fragment, because the failed cast is only
	 * reported.
	 */
	protected WeFiAvailableNetworksActivity m_availableNetworksActivity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		try
		{
			m_availableNetworksActivity = (WeFiAvailableNetworksActivity) getActivity();
		}
		catch (ClassCastException e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}
}
