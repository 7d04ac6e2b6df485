/*
 * Supplies settings to the error reporter. Crash files go in the app's private "crashes"
 * directory, the extra report text lists the configured servers, and the last unsuccessful crash
 * try time is read and written through GuiPrefs. Install and upgrade times are fixed at zero, and
 * the cross version is a constant string.
 */
package com.bratenor.ui.base;

import android.content.Context;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.IErrorReportsConfig;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.IWefiSettingChanger;

import java.io.File;

public class GuiErrReportsConfig implements IErrorReportsConfig {

	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.ErrorsReport);

	@Override
	public File errorsFolder() {
		// Android's getDir creates the directory if it does not exist yet.
		return SingleWeFiApp.getInstance().App().getDir("crashes", Context.MODE_PRIVATE);
	}

	@Override
	public String getHomeFolder() {
		return SingleWeFiApp.getInstance().getHomeDir();
	}

	@Override
	public long getInstallTime() {
		return 0;
	}

	@Override
	public long getUpgradeTime() {
		return 0;
	}

	@Override
	public StringBuilder extraInfo(){
		StringBuilder msg = new StringBuilder("GUI Data:\n"); // used only when crash happens

		IWefiSettingChanger prefs = SingleWeFiApp.settingChanger();
		// Without a setting changer, the text holds only the header line.
		if (prefs != null){
			msg.append("App server: ").append(prefs.getConnectivityServerUrl()).append("\r\n");
			msg.append("Social server: ").append(prefs.getSocialServerUrl()).append("\r\n");
		}

		return msg;
	}

	@Override
	public String getCrossVersion() {
		return "Irrelevant";
	}

	@Override
	public long getLastUnSeccessfullCrashTry() {
		return GuiPrefs.getInstance().getLastUnSeccessfullCrashTry();
	}

	@Override
	public void setLastUnSeccessfullCrashTry(long lastTry) {
		GuiPrefs.getInstance().setLastUnSeccessfullCrashTry(lastTry);
	}

	@Override
	public String getErrorReportsServerUrl(){
		// A null base URL gives null with a warning. Otherwise a base X becomes
		// X/ctlClient/index.php.
		if(GuiPrefs.getInstance().getCrashServerUrl() == null) {
			LOG.w("GuiErrReportsConfig:getCrashServerUrl is null");
			return null;
		}
		return GuiPrefs.getInstance().getCrashServerUrl() + "/ctlClient/index.php";
	}
}
