/*
 * Supplies fixed analytics settings: the production tracking id, with analytics always on. Install
 * and upgrade events are always reported as already sent.
 */
package com.bratenor.ui.base;

import com.bratenor.infra.IAnalyticsPrefs;

/**
 * all analytics related params are set here
 */
public class GuiAnalyticsPrefs implements IAnalyticsPrefs {
	private static final boolean USE_GOOGLE_ANALYTICS_PRODUCTION = true;
    private static final String GOOGLE_ANALYTICS_UA_PRODUCTION = "UA-XXXXXXX-1";
    private static final boolean USE_GOOGLE_ANALYTICS_DEFAULT = true;
    private static final String ANDROID_ANALYTICS_UA_DEFAULT = "UA-XXXXXXX-1";
    private static final String GOOGLE_ANALYTICS_UA_SANDBOX = "UA-XXXXXXX-2";

    @Override
    public String getAnalyticsUa(){
        return GOOGLE_ANALYTICS_UA_PRODUCTION;
    }

    @Override
    public boolean useGoogleAnalytics() {
        return USE_GOOGLE_ANALYTICS_PRODUCTION;
    }

	/**
	 * Both sent flags are constant true and the setters below ignore their argument, so nothing is
	 * stored between calls.
	 */
	@Override
	public boolean getInstallEventSent() {
		return true;
	}

	@Override
	public boolean getUpgradeEventSent() {
		return true;
	}

	@Override
	public void setInstallEventSent(boolean sent) {
	}

	@Override
	public void setUpgradeEventSent(boolean sent) {
	}
}
