/*
 * Shows a dialog that asks the user to tag the active access point as home, office or public, or
 * to clear the tag. It reads a WeFiExtendedState and a numeric dialog type from the launching
 * intent, and finishes at once if either step fails. Home and office send the choice right away
 * and finish. Public opens a VenuesDialog, or a UgmErrorDialog when there is no location, and
 * their callbacks send the public tag with or without a venue. The skip listener is shared by the
 * cancel row and the venue-skip paths; by default it finishes the activity.
 */
package com.bratenor.ui.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.Venue;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiUgmDomain;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.R;
import com.bratenor.ui.base.dialog.listener.OnSkipListener;
import com.bratenor.ui.base.dialog.listener.OnVenueChosenListener;

public class UgmDialogActivity extends DisplayDialogActivity implements SkippableDialog {
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	public static final String WEFI_EXTRA_STRING_WEFI_STATE = "wefiextendedstate";
	public static final String WEFI_EXTRA_STRING_UGM_DIALOG_TYPE = "ugmtype";

	private WeFiExtendedState m_state;
	private WeFiAPInfo m_apInfo;

	private UgmDialogType m_ugmDialogType;

	/**
	 * Default skip behaviour logs and finishes; setOnSkipListener replaces it, which changes what
	 * both the cancel row and onSkipVenues do.
	 */
	private OnSkipListener m_skipListener = new OnSkipListener() {
		@Override
		public void onSkip() {
			FlowLogger.i("UGM dialog was skipped");
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) throws IllegalArgumentException {
		// Any Throwable, including the IllegalArgumentException thrown for a missing state or
		// active AP, is reported and ends the activity, so no half-built layout is left on screen.
		try {
			super.onCreate(savedInstanceState);
			m_state = (WeFiExtendedState) getIntent().getParcelableExtra(WEFI_EXTRA_STRING_WEFI_STATE);
			// A missing extra falls back to 0, and any unrecognised number maps to
			// UGM_DIALOG_UNKNOWN, e.g. 7 -> UNKNOWN.
			m_ugmDialogType = UgmDialogType.getUgmDialogType(getIntent().getIntExtra(WEFI_EXTRA_STRING_UGM_DIALOG_TYPE, 0));
			if (m_state == null || m_state.getActiveAP() == null) {
				throw new IllegalArgumentException();
			} else {
				m_apInfo = m_state.getActiveAP();
			}
			setContentView(R.layout.ugm_dialog_layout);
			((TextView) findViewById(R.id.ugmDialogTitleTextView)).setText(m_apInfo.getSSID());
			setUgmButtons();
			setTextsClick();
			// RESULT_OK is set up front; only back and the cancel row overwrite it with
			// RESULT_CANCELED.
			setResult(Activity.RESULT_OK);
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
	@Override
	public void setOnSkipListener(OnSkipListener onSkipListener) {
		m_skipListener = onSkipListener;
	}

	/**
	 * One instance is attached per button, each bound to the domain that button reports.
	 */
	private final class UgmLocalButtonListener implements View.OnClickListener {
		private WeFiUgmDomain m_ugmChoice;

		public UgmLocalButtonListener(WeFiUgmDomain ugmChoice) {
			m_ugmChoice = ugmChoice;
		}

		@Override
		public void onClick(View v) {
			sendUgmChoice();
			FlowLogger.i("end UgmDialog.UgmLocalButtonListener.onClick, m_apInfo = ", m_apInfo);
		}

		private void sendUgmChoice() {
			// HOME and OFFICE send with no venue and finish immediately, while PUBLIC leaves the
			// activity open until a venue is picked or skipped.
			switch (m_ugmChoice) {
			case HOME:
				sendUgmWebUpdate(m_ugmChoice, m_ugmDialogType.getValue(), null, m_ugmDialogType == UgmDialogType.UGM_DIALOG_NOTIFICATION);
				FlowLogger.i("UgmDialog.UgmLocalButtonListener.handleSaveChangeDialogButtonsClick: home saved");
				finish();
				break;
			case OFFICE:
				sendUgmWebUpdate(m_ugmChoice, m_ugmDialogType.getValue(), null, m_ugmDialogType == UgmDialogType.UGM_DIALOG_NOTIFICATION);
				FlowLogger.i("UgmDialog.UgmLocalButtonListener.handleSaveChangeDialogButtonsClick: work saved");
				finish();
				break;
			case PUBLIC:
				onPublicClicked();
				FlowLogger.i("UgmDialog.UgmLocalButtonListener.handleSaveChangeDialogButtonsClick: public saved");
				break;
			default:
				LOG.w("UgmDialogActivity.sendUgmChoice: no state found, default called");
			}
		}

		/**
		 * If there is a location, the venue list is shown; otherwise the error dialog's Refresh
		 * calls this method again, which reads the location from m_state once more.
		 */
		private void onPublicClicked() {
			if (m_state == null) {
				LOG.e("UgmDialog.onPublicClicked: state is null");
			} else {
				WeFiLocation location = m_state.getWeFiLocation();
				FlowLogger.i("UgmDialog onPublicClicked,location= ", location);
				if (location != null) {
					VenuesDialog venuesDialog = new VenuesDialog(UgmDialogActivity.this, location);
					venuesDialog.setOnSkipListener(new OnSkipListener() {
						@Override
						public void onSkip() {
							onSkipVenues();
						}
					});
					venuesDialog.setOnVenueChosen(new UgmVenueChosenListener());
					venuesDialog.show();
				} else {
					UgmErrorDialog errDialog = new UgmErrorDialog(UgmDialogActivity.this);
					errDialog.setMessage(getString(R.string.noLocationServices));
					errDialog.setOnSkipListener(new OnSkipListener() {
						@Override
						public void onSkip() {
							onSkipVenues();
						}
					});
					errDialog.setOnRefreshClickedListener(new UgmErrorDialog.OnRefreshClickedListener() {
						@Override
						public void onRefreshClicked() {
							onPublicClicked();
						}
					});
					errDialog.show();
				}
			}
		}

		/**
		 * Skipping the venue choice still records PUBLIC without a venue and without a toast, then
		 * hands over to the current skip listener.
		 */
		private void onSkipVenues() {
			sendUgmWebUpdate(WeFiUgmDomain.PUBLIC, m_ugmDialogType.getValue(), null, false);
			m_skipListener.onSkip();
		}
	}

	private void setUgmButtons() {
		ImageButton buttonResidence = (ImageButton) findViewById(R.id.ugmResidenceButton);
		buttonResidence.setOnClickListener(new UgmLocalButtonListener(WeFiUgmDomain.HOME));

		ImageButton buttonOffice = (ImageButton) findViewById(R.id.ugmOfficeButton);
		buttonOffice.setOnClickListener(new UgmLocalButtonListener(WeFiUgmDomain.OFFICE));

		ImageButton buttonPublic = (ImageButton) findViewById(R.id.ugmPublicButton);
		buttonPublic.setOnClickListener(new UgmLocalButtonListener(WeFiUgmDomain.PUBLIC));
	}

	private void setTextsClick() {
		// The clear option and its separator are only made visible for the retag type.
		if (m_ugmDialogType.equals(UgmDialogType.UGM_DIALOG_RETAG)) {
			findViewById(R.id.ugmClearTextView).setVisibility(View.VISIBLE);
			findViewById(R.id.ugmVerticalBar).setVisibility(View.VISIBLE);
		}

		// Cancel sends no update; it only marks the result cancelled and runs the skip listener.
		findViewById(R.id.ugmCancelLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(Activity.RESULT_CANCELED);
						m_skipListener.onSkip();
					}
				});
		findViewById(R.id.ugmClearLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing never shows the feedback toast, whatever the dialog type.
				sendUgmWebUpdate(WeFiUgmDomain.CLEAR, m_ugmDialogType.getValue(), null, false);
				UgmDialogActivity.this.finish();
			}
		});
	}

	/**
	 * Both callbacks record PUBLIC and show the toast only for the notification type; they differ
	 * only in whether a venue is attached.
	 */
	private class UgmVenueChosenListener implements OnVenueChosenListener {
		@Override
		public void onVenueChosen(Venue venue) {
			LOG.d("UgmVenueChosenListener.onVenueChosen");
			sendUgmWebUpdate(WeFiUgmDomain.PUBLIC, m_ugmDialogType.getValue(), venue, m_ugmDialogType == UgmDialogType.UGM_DIALOG_NOTIFICATION);
			finish();
		}

		@Override
		public void onVenueNotListedChosen() {
			LOG.d("UgmVenueChosenListener.onVenueNotListedChosen");
			sendUgmWebUpdate(WeFiUgmDomain.PUBLIC, m_ugmDialogType.getValue(), null, m_ugmDialogType == UgmDialogType.UGM_DIALOG_NOTIFICATION);
			finish();
		}
	}

	/**
	 * Forwards the whole m_state with the domain, the type's numeric value and an optional venue
	 * (null when none was chosen); showToast only adds user feedback.
	 */
	private void sendUgmWebUpdate(WeFiUgmDomain ugmDomain, int ugmType, Venue venue, boolean showToast) {
		GuiSingleWefiApp.getInstance().cmds().ugmVenueWebUpdate(m_state, ugmDomain, ugmType, venue);
		if (showToast) {
			Toast.makeText(this, getString(R.string.ugmDataSentFeedback), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public WeFiActivityType getActivityType() {
		return WeFiActivityType.UGM_DIALOG_ACTIVITY;
	}
	
	/**
	 * The numbers match the int carried in WEFI_EXTRA_STRING_UGM_DIALOG_TYPE and are sent back
	 * through getValue().
	 */
	public enum UgmDialogType{
		UGM_DIALOG_UNKNOWN(0),
		UGM_DIALOG_NOTIFICATION(1),
		UGM_DIALOG_TAG(2),
		UGM_DIALOG_RETAG(3);
		
		private int m_value;
		
		UgmDialogType(int val){
			m_value = val;
		}
		
		public int getValue(){
			return m_value;
		}
		
		/**
		 * Reverse of getValue for 1 to 3; 0 and every other number give UGM_DIALOG_UNKNOWN.
		 */
		public static UgmDialogType getUgmDialogType(int value){
			UgmDialogType type;
			switch(value){
			case 1:
				type = UGM_DIALOG_NOTIFICATION;
				break;
			case 2:
				type = UGM_DIALOG_TAG;
				break;
			case 3:
				type = UGM_DIALOG_RETAG;
				break;
			default:
				type = UGM_DIALOG_UNKNOWN;
			}
			
			return type;
		}
	}
}
