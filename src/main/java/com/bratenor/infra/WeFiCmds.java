/*
 * Declares the commands the app layer can issue; SingleWeFiApp.cmds returns the instance held in
 * its m_cmds field and throws when none is set. The methods cover scanning, connecting to and
 * forgetting access points, profile and credential handling, Wi-Fi and auto-mode switches,
 * statistics and log sending, and control of the process and the foreground service.
 */
package com.bratenor.infra;

import android.app.Notification;

import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.Venue;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUgmDomain;

import java.util.List;

public interface WeFiCmds
{
    public boolean isInitialized();

    public IWefiSettingChanger getSettingChanger();

    public void refreshScan();

    public void setDefaultNotifSettings();

    public void notifyNotificationCleared();

    public void ForceWisprLogin();

    public void ForceServerTalk();

    public void requestRealmsList();

    public void connect(WeFiAPInfo apInfo, String pswd, boolean isRequestedByUser);

    public void setFilterScanList(List<WeFiAPInfo> set);

    public void removeProfiles(RemoveProfilesType removeProfilesType);

    public void requestLocation();

    public void saveRealmCredentials(String realm, String userName, String password);

    public void forgetAP(WeFiAPInfo selectedApInfo);

    public void setWiFi(boolean onOff);

    public void setAutoMode(boolean onOff);

    public void quitWeFi();

    public void notifySpocDisplayed();

    public void sendStatisticsEvent(WeFiStatEventsITF eventsToSend);

    public void sendLogMail();

    public void killWeFiProcess();

    /**
     * Declared without public, like stopForegroundService, yet still public, as every interface
     * method is.
     */
    void startForegroundService(Notification notification);

    void stopForegroundService();
    
    public void ugmVenueWebUpdate(WeFiExtendedState state, WeFiUgmDomain dom, int ugmType, Venue venue);


}
