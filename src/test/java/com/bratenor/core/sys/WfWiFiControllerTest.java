package com.bratenor.core.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.CoreTestEnv;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.dtct.WfServiceDetectionNotifierItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TWiFiCardState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

/**
 * The Wi-Fi controller that CoreFactory builds asks the platform to switch Wi-Fi on when the
 * engine starts with Wi-Fi off, unless the user disabled Wi-Fi control.
 */
public class WfWiFiControllerTest implements WfSystemRequestProviderItf
{
	private final List<String> mOnRequests = new CopyOnWriteArrayList<String>();

	@After
	public void tearDown()
	{
		CoreFactory.Destroy();
	}

	@Test
	public void startingWithWiFiOffAsksToSwitchItOn() throws Exception
	{
		StartWithWiFiOff(true);
		// the config's change notices reach the controller from their own queue
		for (int i = 0; i < 50 && mOnRequests.isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(1, mOnRequests.size());
		assertEquals(TWiFiCardState.WCD_SWITCHED_OFF, CoreFactory.GetWiFiControllerData().WiFiCardState());
	}

	@Test
	public void aUserWhoDisabledWiFiControlIsNotOverruled() throws Exception
	{
		StartWithWiFiOff(false);
		assertTrue(mOnRequests.isEmpty());
	}

	private void StartWithWiFiOff(boolean controlEnabled) throws Exception
	{
		CoreTestEnv env = new CoreTestEnv(null);
		CoreFactory.GetConfig().SetBoolean("/wefi/preferences/wifi_control", "enabled", controlEnabled);
		// As when the user switches it: the time of the change starts the suspension period.
		CoreFactory.GetConfig().SetInt64("/wefi/preferences/wifi_control", "enabled_change_time_stamp", TimeGlobals.GetFactory().LocalTime());
		env.mWiFiCard = TWiFiCardState.WCD_SWITCHED_OFF;
		env.Start(CoreTestEnv.Null(ApMgrObserverItf.class), CoreTestEnv.Null(ScannerItf.class),
				CoreTestEnv.Null(WfServiceDetectionNotifierItf.class), this);
	}

	public void SwitchWiFiOn(String reason) { mOnRequests.add(reason); }
	public void SwitchWiFiOff(String reason) {}
	public TMobileHotspotState GetMobileHotspotState() { return TMobileHotspotState.MHS_DEACTIVATED; }
	public WfWimaxItf GetWimaxData() { return null; }
}
