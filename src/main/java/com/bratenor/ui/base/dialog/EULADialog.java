/*
 * Shows the license text, loaded from a raw HTML resource in a WebView, inside an alert dialog.
 * Construction shows a loader dialog and starts loading the page; this dialog is shown only when
 * the page has finished loading, and the loader is dismissed at the same time. When acceptance is
 * required, Accept starts the app (after both agreement boxes are checked, if the extended EULA is
 * shown) and Close flushes analytics and quits the app. Otherwise there is only a Close button
 * that just closes. The back key cannot dismiss it.
 */
package com.bratenor.ui.base.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.IAnalyticsManager;
import com.bratenor.ui.base.AppController;
import com.bratenor.ui.base.R;

/**
 * The dialog that contains the application terms of use.
 * 
 */
public class EULADialog extends AlertDialog {
    
	private AppController m_appControl;
	private boolean m_acceptRequired;
	private boolean m_showExtendedEULA;
	private View m_eulaContentView;
	private View m_checkBoxAgreementView;
	
    public EULADialog(final Context context, final AppController appControl, final boolean acceptRequired, final boolean showExtendedEULA) {
	    super(context);
	    // The loader appears as soon as the dialog is constructed; EULAViewClient dismisses it
	    // once the page has loaded.
	    final Dialog m_waitEluaDialog = new LoaderDialog(context);
	    m_waitEluaDialog.show();
	    m_appControl = appControl;
	    m_acceptRequired = acceptRequired;
	    m_eulaContentView = getLayoutInflater().inflate(R.layout.eula, null);
	    m_showExtendedEULA = showExtendedEULA;
	    
	    final WebView eluaTextView = (WebView) m_eulaContentView.findViewById(R.id.contentWebView);
	    eluaTextView.loadUrl("file:///android_res/raw/wefi_license_agreement.htm");
	    // The client keeps the loader and the WebView so that onPageFinished can dismiss one and
	    // detach itself from the other.
	    eluaTextView.setWebViewClient(new EULAViewClient(m_waitEluaDialog, eluaTextView));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_checkBoxAgreementView = m_eulaContentView.findViewById(R.id.checkBoxAgreeLayout);
		setTitle(R.string.eulaTitle);
		if (m_acceptRequired) {
			// The agreement checkboxes are shown only when acceptance is required and the extended
			// EULA is requested.
			if (m_showExtendedEULA == false) {
				//the normal EULA is displayed. no need for more confirmations.
				m_checkBoxAgreementView.setVisibility(View.GONE);
			}
			setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.eulaDialogAccept),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//Just disable close on click, it will be overridden later in onStart.
					}
				});
			setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.dialogClose),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						IAnalyticsManager analytics = AnalyticsManager.getInstance();
						analytics.trackEventEulaClose();
						analytics.sendEventsNow();
						// Analytics events are sent immediately before quitting, so the close
						// event is not left queued.
						m_appControl.quitApp();
					}
				});
		} else {
			m_checkBoxAgreementView.setVisibility(View.GONE);
			setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.dialogClose),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//No need to do anything.
					}
				});
		} 	
		// Not cancelable, so back or an outside touch cannot bypass the Accept/Close choice.
		setCancelable(false);
		// The content view is set before super.onCreate so the AlertDialog builds its layout
		// around it.
		setView(m_eulaContentView);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
        super.onStart();
		// getButton returns null when no positive button was set, which is the case when
		// acceptance is not required.
		Button positiveButton = this.getButton(DialogInterface.BUTTON_POSITIVE);
		if(positiveButton != null) {
            // Replacing the button's own click listener bypasses the AlertDialog's automatic
            // dismiss, so the dialog stays open when a checkbox is unchecked.
            positiveButton.setOnClickListener(new AcceptEULAListener());
        }
	}
	
	class AcceptEULAListener implements View.OnClickListener {
		private boolean m_extendedAcceptRequired;
		
		public AcceptEULAListener() {
			// Decided once, when onStart builds the listener, from the visibility that onCreate
			// set.
			m_extendedAcceptRequired = (m_checkBoxAgreementView.getVisibility() != View.GONE);
		}
		
		public void onClick(View v) {
			boolean allowStartApp = true;
			if (m_extendedAcceptRequired) {
				CheckBox licenseCheckbox = (CheckBox) m_checkBoxAgreementView.findViewById(R.id.checkBoxAgreeLicense);
				CheckBox locationCheckbox = (CheckBox) m_checkBoxAgreementView.findViewById(R.id.checkBoxAgreeLocation);
				// Both boxes must be checked; otherwise a notice is shown and the EULA dialog
				// stays open without starting the app.
				if (licenseCheckbox.isChecked() && locationCheckbox.isChecked()) {
					//app can start
				} else {
					//some checkbox is not checked. don't start app, display error message instead.
					AlertDialog.Builder confirmEULADialog = new AlertDialog.Builder(getContext());
					confirmEULADialog.setTitle(R.string.eulaTitle).setMessage(R.string.confirmEULA).setPositiveButton(R.string.dialogOK, null).show();
					allowStartApp = false;
				}
			} 	
			if (allowStartApp) {	
				m_appControl.startApp();
				dismiss();
			}
		}
		
	}
    private class EULAViewClient extends WebViewClient{
    	
    	Dialog m_waitEulaDialog;
    	WebView m_eulaTextView;
    	public EULAViewClient(final Dialog waitEulaDialog, WebView eulaTextView){
    		m_waitEulaDialog = waitEulaDialog;
    		m_eulaTextView = eulaTextView;
    	}
    	
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		try {
	    		// The dialog is first shown here, after the page is loaded, so the user never sees
	    		// it with empty content.
	    		show();
	    		m_waitEulaDialog.dismiss();
	    		// Detaching the client means any later page load will not call show or dismiss
	    		// again.
	    		m_eulaTextView.setWebViewClient(null);
    		} catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    }

}
