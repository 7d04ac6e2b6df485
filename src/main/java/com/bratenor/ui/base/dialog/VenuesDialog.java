/*
 * Lists venues near a given location in an alert dialog. The list comes from a Foursquare query
 * run on an AsyncTask that starts on each onStart and is cancelled on onStop. A loading frame
 * stays visible until the result arrives; a list fills the adapter, while a null result opens a
 * UgmErrorDialog whose Refresh starts a new query. A row click reports either the venue or the
 * "not listed" choice to the OnVenueChosenListener and dismisses. The Skip button and the error
 * dialog's skip run the replaceable skip listener.
 */
package com.bratenor.ui.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.foursquare.FoursquareQuery;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.Venue;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.ui.base.R;
import com.bratenor.ui.base.dialog.listener.OnSkipListener;
import com.bratenor.ui.base.dialog.listener.OnVenueChosenListener;

import java.util.ArrayList;
import java.util.List;

public class VenuesDialog extends AlertDialog implements SkippableDialog, AdapterView.OnItemClickListener {
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	/**
	 * By default skipping only dismisses; UgmDialogActivity replaces this so that a skip also
	 * records the tag.
	 */
	private OnSkipListener m_skipListener = new OnSkipListener() {
		@Override
		public void onSkip() {
			dismiss();
		}
	};
	/**
	 * Holds the most recent query so that onStop can cancel it; every startFsQuery, including one
	 * from Refresh, replaces it.
	 */
	private AsyncFoursquareQuery mr_asyncson;
	private WeFiLocation m_wefiLocation;
	private ListView m_listView;
	private LinearLayout m_progress;
	private View m_view;

	private OnVenueChosenListener m_venueChosenListener;

	public VenuesDialog(Context context, WeFiLocation wefiLocation) {
		super(context);
		// The check runs after super(context) because Java requires the super call first; the
		// location is needed later to build the query.
		if (context == null || wefiLocation == null) {
			throw new IllegalArgumentException();
		}
		m_wefiLocation = wefiLocation;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// the list is shown inside a frame that also holds a loading indicator
			m_view = getLayoutInflater().inflate(R.layout.loading_listview_frame, null);
			setView(m_view);
			setInverseBackgroundForced(true);
			setTitle(getContext().getString(R.string.ugmVenuesTitle));
			setDialogButtons();
			m_listView = (ListView) m_view.findViewById(android.R.id.list);
			m_listView.setOnItemClickListener(this);
			m_progress = (LinearLayout) m_view.findViewById(R.id.empty);
			// The loading indicator stays visible until onPostExecute swaps it for the list.
			m_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
		}
		// Called after setView and setDialogButtons so that AlertDialog installs the custom view
		// and the Skip button.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The query is rerun each time the dialog starts, e.g. after it is hidden and shown again.
		startFsQuery();
	}

	@Override
	protected void onStop() {
		// cancel(true) may interrupt the background thread, and a cancelled AsyncTask skips
		// onPostExecute, so a stopped dialog is not filled.
		mr_asyncson.cancel(true);
		super.onStop();
	}

	private class AsyncFoursquareQuery extends AsyncTask<String, Void, List<Venue>> {
		private static final int MAX_NUM_OF_FOURSQUARE_RESULTS_ALLOWED = 50;

		@Override
		protected List<Venue> doInBackground(String... params) {
			List<Venue> venues;
			try {
				// Expects latitude then longitude, as passed by startFsQuery.
				if (params.length < 2) {
					throw new IllegalArgumentException(getContext().getString(R.string.ugmTwoStringsMust));
				}
				String lat = params[0];
				String lng = params[1];
				FoursquareQuery query = new FoursquareQuery();
				venues = query.getVenuesFromFoursquare(lat, lng);
				// Caps the list, e.g. 80 results keep the first 50; subList returns a view backed
				// by the query's list.
				if (venues != null && venues.size() > MAX_NUM_OF_FOURSQUARE_RESULTS_ALLOWED) {
					venues = venues.subList(0, MAX_NUM_OF_FOURSQUARE_RESULTS_ALLOWED);
				}
			} catch (Exception e) {
				// A failure yields an empty list instead of null, so the user sees only the "not
				// listed" row; only a null from the query reaches the error dialog.
				ErrorReportsMngr.errorReport(e);
				venues = new ArrayList<Venue>();
			}
			return venues;
		}

		@Override
		protected void onPostExecute(List<Venue> result) {
			try {
				if (result != null) {
					UgmVenuesAdapter adapter = new UgmVenuesAdapter(getContext(), result);
					m_listView.setAdapter(adapter);
					m_listView.setVisibility(View.VISIBLE);
					m_progress.setVisibility(View.GONE);
				} else {
					UgmErrorDialog errDialog = new UgmErrorDialog(getContext());
					// Skipping from the error dialog closes this dialog first and then runs the
					// caller's skip listener.
					errDialog.setOnSkipListener(new OnSkipListener() {
						@Override
						public void onSkip() {
							dismiss();
							m_skipListener.onSkip();
						}
					});
					errDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dismiss();
						}
					});
					// Refresh starts a fresh query that replaces mr_asyncson.
					errDialog.setOnRefreshClickedListener(new UgmErrorDialog.OnRefreshClickedListener() {
						@Override
						public void onRefreshClicked() {
							startFsQuery();
						}
					});
					errDialog.show();
				}
			} catch (Exception e) {
				ErrorReportsMngr.errorReport(e);
			}
			super.onPostExecute(result);
		}
	}

	private void startFsQuery() {
		try {
			// Coordinates are passed as strings because the task takes String parameters.
			String latitude = String.valueOf(m_wefiLocation.getLatitude());
			String longitude = String.valueOf(m_wefiLocation.getLongitude());
			mr_asyncson = new AsyncFoursquareQuery();
			mr_asyncson.execute(latitude, longitude);
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
		}

	}

	private void setDialogButtons() {
		Context context = getContext();
		setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.ugmDialogSkip), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_skipListener.onSkip();
			}
		});
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Without a listener the click is logged and the dialog just closes.
			if (m_venueChosenListener == null) {
				LOG.w("No OnVenueChosenListener was set, so nothing will be done");
				dismiss();
			} else {
				Venue venue;
				// The adapter's view type decides the outcome; the trailing row has no item, so it
				// goes to onVenueNotListedChosen.
				int type = parent.getAdapter().getItemViewType(position);
				FlowLogger.i("VenuesDialog clicked item ", type);
				switch (type) {
				case UgmVenuesAdapter.VIEW_TYPE_VENUE:
					venue = (Venue) parent.getItemAtPosition(position);
					m_venueChosenListener.onVenueChosen(venue);
					dismiss();
					break;
				case UgmVenuesAdapter.VIEW_TYPE_NOT_LISTED:
					m_venueChosenListener.onVenueNotListedChosen();
					dismiss();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override
	public void setOnSkipListener(OnSkipListener skipListener) {
		m_skipListener = skipListener;
	}

	public void setOnVenueChosen(OnVenueChosenListener venueChosenListener) {
		m_venueChosenListener = venueChosenListener;
	}

}
