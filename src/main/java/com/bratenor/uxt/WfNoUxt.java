/*
 * A do-nothing implementation of WfUxtItf: every callback ignores its arguments and keeps no
 * state, and the one method that returns a value, OnCustomCounterOperation, always returns 0.
 * Instances can only be made through Create, because the constructor is private. Since no method
 * reads or writes fields, the callbacks can arrive in any order and any number of times with the
 * same, empty effect.
 */
package com.bratenor.uxt;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;

import java.util.ArrayList;

public class WfNoUxt implements WfUxtItf
{
    /**
     * Each call builds a new instance; no shared instance is cached here.
     */
    public static WfNoUxt Create ()
    {
        WfNoUxt self = new WfNoUxt ();
        return self;
    }

    private WfNoUxt () 
    {
    }

    @Override
    public void OnUeidAvailabilityChance () 
    {
    }

    @Override
    public void OnWifiConnected (AccessPointItf ap, long rx, long tx, long timestamp) 
    {
    }

    @Override
    public void OnWifiDisconnected (long timestamp) 
    {
    }

    @Override
    public void OnWifiTraffic (long rx, long tx, long timestamp) 
    {
    }

    @Override
    public void OnCellConnected (WfCellItf cellData, int score, long rx, long tx, long timestamp) 
    {
    }

    @Override
    public void OnCellTechChange (WfCellItf cellData, int score, long rx, long tx, long timestamp) 
    {
    }

    @Override
    public void OnCellDisconnected (long timestamp) 
    {
    }

    @Override
    public void OnCellTraffic (long rx, long tx, long timestamp) 
    {
    }

    @Override
    public long OnCustomCounterOperation (long timestamp, String counterApiKey, String counterName, TCounterOperation op, long param) 
    {
        // Returns 0 for every operation and parameter, so a caller that reads the result as the
        // counter's new value always sees 0.
        return 0;
    }

    @Override
    public void OnApplicationTraffic (long timestamp, ArrayList<ApplicationTraffic> lst) 
    {
    }

    @Override
    public void OnTimePolling () 
    {
    }

    /**
     * Activation and deactivation change nothing, so calling them twice or out of order is
     * harmless here.
     */
    @Override
    public void Activate_CALLSBACK () 
    {
    }

    @Override
    public void Deactivate () 
    {
    }

	@Override
	public void OnCellRssiChanged (long timestamp, byte rssi)
	{
	}

	@Override
	public void OnConfigParamsChange ()
	{
	}
    @Override
	public void OnWifiRssiChanged (long timestamp, byte rssi)
	{
	}
}
