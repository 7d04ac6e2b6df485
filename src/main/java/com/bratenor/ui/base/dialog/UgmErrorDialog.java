/*
 * Provides an error alert with an error title and, by default, the server-connection message,
 * which callers may replace with setMessage. It has Refresh and Skip buttons that forward to
 * listeners set through the setters, and it does nothing extra when a listener is unset.
 */
package com.bratenor.ui.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bratenor.ui.base.R;
import com.bratenor.ui.base.dialog.listener.OnSkipListener;

public class UgmErrorDialog extends AlertDialog {
	private OnRefreshClickedListener m_onRefreshClickedListener;
	private OnSkipListener m_onSkipListener;

	protected UgmErrorDialog(Context context) {
		super(context);
		setTitle(R.string.error);
		setMessage(context.getString(R.string.errorConnectServer));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Buttons are registered before super.onCreate so that they are in place when AlertDialog
		// builds its layout.
		setButton(AlertDialog.BUTTON_NEUTRAL, "Refresh", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no listener set, the button just closes the dialog as AlertDialog buttons
				// do.
				if (m_onRefreshClickedListener != null) {
					m_onRefreshClickedListener.onRefreshClicked();
				}
			}
		});
		Context context = getContext();
		setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.ugmDialogSkip), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (m_onSkipListener != null) {
					m_onSkipListener.onSkip();
				}
			}
		});
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * Package-private, so only dialogs in this package can react to Refresh.
	 */
	interface OnRefreshClickedListener {
		void onRefreshClicked();
	}

	public void setOnRefreshClickedListener(OnRefreshClickedListener listener) {
		m_onRefreshClickedListener = listener;
	}
	
	public void setOnSkipListener(OnSkipListener listener) {
		m_onSkipListener = listener;
	}
}
