package com.bratenor.engine.wimax;

import android.net.NetworkInfo;

import com.bratenor.sdk.common.WeFiWimaxInfo;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.hes.TWimaxState;

/**
 * Adapts the OS state's WiMax info to WfWimaxItf. Android does not report the base station, the
 * access provider, the service provider or the signal, so those read 0.
 */
public class AndroidWimaxImpl implements WfWimaxItf {

    private WeFiWimaxInfo m_wimaxInfo;

    public AndroidWimaxImpl(WeFiWimaxInfo wimaxInfo) {
        m_wimaxInfo = wimaxInfo;
    }

    @Override
    public int GetBsid() {
        return 0;
    }

    @Override
    public int GetNap() {
        return 0;
    }

    @Override
    public int GetNsp() {
        return 0;
    }

    @Override
    public int GetRssi_dBm() {
        return 0;
    }

    /**
     * Not supported when the device has no WiMax network; enabled while it is available.
     */
    @Override
    public TWimaxState GetWimaxState() {
        NetworkInfo info = (m_wimaxInfo == null) ? null : m_wimaxInfo.getWimaxNetworkInfo();
        TWimaxState state;
        if (info == null) {
            state = TWimaxState.WMS_WIMAX_NOT_SUPPORTED;
        } else if (info.isAvailable()) {
            state = TWimaxState.WMS_WIMAX_ENABLED;
        } else {
            state = TWimaxState.WMS_WIMAX_DISABLED;
        }
        return state;
    }
}
