package com.bratenor.ui.base.dialog;

import com.bratenor.ui.base.dialog.listener.OnSkipListener;

/**
 * Implemented by dialogs that may offer a skip button.
 */
public interface SkippableDialog { 
	
	/**
	 * Adds a skip listener to the skip button if exists.
	 * @param onSkipListener
	 */
	public void setOnSkipListener(OnSkipListener onSkipListener);
}
