/*
 * Callback run at the end of a successful GuiSingleWefiApp init.
 */
package com.bratenor.ui.base;

public interface IGuiInitListener {
	public void onGuiInitFinished();
}
