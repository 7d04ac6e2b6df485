/*
 * When GUI setup finishes and the spots-list preference is on, registers SpotsActivity as the
 * spot-list activity; with the preference off it sets nothing.
 */
package com.bratenor.wefi;

import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.IGuiInitListener;
import com.bratenor.ui.spotslist.SpotsActivity;

public class WeFiGuiInitListener implements IGuiInitListener {

	@Override
	public void onGuiInitFinished() {
		if( GuiPrefs.getInstance().getShowSpotsList() ) {
			GuiSingleWefiApp.getInstance().setSpotlistActivityName(
					SpotsActivity.class.getName() );
		}
	}

}
