/*
 * Builds the notification for a Wi-Fi connection that has no Internet yet. processBeforeShow picks
 * the title, content and "notifTypeKey" intent extra from the active access point's flags and the
 * Internet status. The text getters read m_title and m_content, which processBeforeShow fills, so
 * it must run first; before that both are null. setArrayKey registers every combination of cell
 * data, wakeup and availability under the NO_INTERNET Wi-Fi state. getNotifTypeValue always
 * returns one fixed type, while the intent extra carries the specific case.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.R;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

//***************************************************************************
//**
//** Description:				Shows a message that the user is connected to WiFi, but there is no Internet connectivity yet.
//** Notification Specification:
//**	Title:					Connected to <SSID>
//**	Content:				depends on the AP and the Internet status
//**	Icon: 					action required
//***************************************************************************
public class WifiConnectedNoInternet extends NotificationExecuter
{
	/**
	 * Rebuilt on each processBeforeShow call and returned as both title and ticker text.
	 */
	protected StringBuilder m_title;
	/**
	 * Rebuilt on each processBeforeShow call and returned by getContent.
	 */
	protected StringBuilder m_content;

	public WifiConnectedNoInternet()
	{
	}

	@Override
	public void processBeforeShow(WeFiExtendedState currState)
	{
		WeFiAPInfo activeAP = currState.getActiveAP();

		// Fallback label, kept when there is no active AP or its SSID is null.
		String connectedTo = SingleWeFiApp.getInstance().App().getString(R.string.unknownSsid);

		LOG.d("ManuallyConnectedNoInternet:show - state= ", currState);

		if (activeAP != null)
		{
			if (activeAP.getSSID() != null)
			{
				connectedTo = activeAP.getSSID();
			}

			WeFiInternetStatus inetStatus = currState.getInetRes();

			WeFiOpnRealmInfo realmInfo = null;

			if (activeAP.getOpnInfo() != null)
			{
				realmInfo = activeAP.getOpnInfo().getRealmInfo();
			}

			//Captive Portal - NO Internet
			if (activeAP.getIsAcceptTermsOpn() && realmInfo == null)
			{
				// An access point that accepts terms through OPN but has no realm info is treated
				// as a captive portal whatever the Internet status is. The title gets a space and
				// the SSID appended, for example "<captive title> CafeNet".
				m_title = new StringBuilder(SingleWeFiApp.getInstance().App().getString(R.string.manuallyCaptiveConnectedNoInternet));
				m_title.append(" ").append(connectedTo);
				m_content = new StringBuilder(SingleWeFiApp.getInstance().App().getString(R.string.cpOpenBrowserContent));
				m_intent.putExtra("notifTypeKey", WeFiNotifClickType.NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET.getValue());
			}
			else // notification specified by WeFiInternetStatus enum
			{
				// OPN access points are split by Internet status. Each branch sets the title,
				// content and intent extra together, so the three always describe the same case.
				if (activeAP.getIsOpn())
				{
					if (inetStatus == WeFiInternetStatus.WF_WISPR_NO_CREDENTIALS || inetStatus == WeFiInternetStatus.WF_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN)
					{
						m_title = new StringBuilder(SingleWeFiApp.getInstance().App().getString(R.string.manualConnectedToWifiTitle));
						m_title.append(" ").append(connectedTo);
						m_content = new StringBuilder(SingleWeFiApp.getInstance().App().getString(R.string.usernamePasswordRequired));
						m_intent.putExtra("notifTypeKey",
						                  WeFiNotifClickType.NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WITHOUT_CREDENTIALS.getValue()
						);
					}
					else if (inetStatus == WeFiInternetStatus.WF_WISPR_WRONG_CREDENTIALS)
					{
						m_title = new StringBuilder(SingleWeFiApp.getInstance().App().getString(R.string.wrongUsernamePassword));
						// Built from literal English text rather than a string resource, for
						// example "Select to update CafeNet credentials".
						m_content = new StringBuilder("Select to update ").append(connectedTo).append(" credentials");
						m_intent.putExtra("notifTypeKey",
						                  WeFiNotifClickType.NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_WRONG_CREDENTIALS.getValue()
						);
					}
					//Open SPOT - wispr - has credentials, but still fails
					else if (inetStatus == WeFiInternetStatus.WF_WISPR_FAILED_LOGIN)
					{
						m_content = new StringBuilder(SingleWeFiApp.getInstance().App().getString(R.string.cpManulConnect));
						// Also literal text, for example "Login to CafeNet failed".
						m_title = new StringBuilder("Login to ").append(connectedTo).append(" failed");
						m_intent.putExtra("notifTypeKey",
						                  WeFiNotifClickType.NCT_MANUALLY_CONNECTED_TO_WISPR_OPN_AND_HAS_CREDENTIALS_BUT_WISPR_STILL_FAILED.getValue()
						);
					}
					else if (inetStatus == WeFiInternetStatus.WF_CAPTIVE)
					{
						m_title = new StringBuilder(SingleWeFiApp.getInstance().App().getString(R.string.manuallyCaptiveConnectedNoInternet));
						m_title.append(" ").append(connectedTo);
						m_content = new StringBuilder(SingleWeFiApp.getInstance().App().getString(R.string.cpOpenBrowserContent));
						m_intent.putExtra("notifTypeKey", WeFiNotifClickType.NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET.getValue());
					}
					else // All other cases for OPN.
					{
						// Any OPN status not matched above, including a null status, gets the
						// default notification.
						defaultNoInternetNotif(connectedTo);
					}
				}
				else if (activeAP.getIsCaptivePortal())
				{
					// On a captive portal AP, only WF_NO_INTERNET falls back to the default. Every
					// other status, null included, shows the open-browser captive notification.
					if (inetStatus == WeFiInternetStatus.WF_NO_INTERNET)
					{
						defaultNoInternetNotif(connectedTo);
					}
					else
					{
						m_title = new StringBuilder(SingleWeFiApp.getInstance().App().getString(R.string.manuallyCaptiveConnectedNoInternet));
						m_title.append(" ").append(connectedTo);
						m_content = new StringBuilder(SingleWeFiApp.getInstance().App().getString(R.string.cpOpenBrowserContent));
						m_intent.putExtra("notifTypeKey", WeFiNotifClickType.NCT_MANUALLY_CONNECTED_TO_CAPTIVE_NO_INTERNET.getValue());
					}
				}
				else
				{
					defaultNoInternetNotif(connectedTo);
				}
			}
		}
		else // no AP
		{
			defaultNoInternetNotif(connectedTo);
		}
	}


	/**
	 * Shared fallback for four cases: no AP; an AP that is neither OPN nor a captive portal; an
	 * OPN AP with an unmatched status; and a captive portal with WF_NO_INTERNET. Its intent extra
	 * equals the value from getNotifTypeValue.
	 */
	private void defaultNoInternetNotif(String connectedTo)
	{
		m_title = new StringBuilder(SingleWeFiApp.getInstance().App().getString(R.string.manualConnectedToWifiTitle));
		m_title.append(" ").append(connectedTo);
		m_content = new StringBuilder(SingleWeFiApp.getInstance().App().getString(R.string.manualConnectedNoInternetContent));
		m_intent.putExtra("notifTypeKey",
		                  WeFiNotifClickType.NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET.getValue()
		);
	}

	@Override
	public boolean getIsWifiConnectedNoInternet()
	{
		return true;
	}


	@Override
	protected void setArrayKey()
	{
		/************** WIFI NO INTERNET ******************/
		m_statesKey = new ArrayList<NotifManStatesKey>();

		// Adds one key per combination of cell data state, wakeup setting and availability, all
		// with Wi-Fi state NO_INTERNET. This covers every NO_INTERNET state whatever the other
		// three fields are.
		for (WeFiCellDataState ds : WeFiCellDataState.values())
		{
			for (WeFiWakeUpWiFi wu : WeFiWakeUpWiFi.values())
			{
				for (WeFiWiFiAvailabilities wa : WeFiWiFiAvailabilities.values())
				{
					m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.NO_INTERNET, ds, wu, wa));
				}
			}
		}
	}


	@Override
	public int getNotifTypeValue()
	{
		// Fixed, whatever branch processBeforeShow took; the specific case travels only in the
		// intent extra.
		return WeFiNotifClickType.NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET.getValue();
	}


	@Override
	public String getTickerText(WeFiExtendedState currState)
	{
		// Ticker text is the same string as the title.
		return m_title.toString();
	}


	@Override
	public String getContent(WeFiExtendedState currState)
	{
		return m_content.toString();
	}


	@Override
	public String getTitleText(WeFiExtendedState currState)
	{
		return m_title.toString();
	}


	@Override
	public int getIconId()
	{
		return ACTION_REQUIRED;
	}


	@Override
	public boolean getIsUserActionRequired()
	{
		return true;
	}
}
