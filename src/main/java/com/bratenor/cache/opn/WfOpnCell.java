/*
 * Holds the operator type, network id, opex and capex of one OPN cell behind WfOpnCellItf. The
 * constructor is private and there are no setters, so the values are fixed once Create returns.
 */
package com.bratenor.cache.opn;

import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.opn.WfOpnCellItf;

public class WfOpnCell implements WfOpnCellItf
{
    private TOpnOperatorType mOperatorType;
    private int mNetworkId;
    private float mOpex;
    private float mCapex;

    public static WfOpnCell Create (TOpnOperatorType operatorType, int networkId, float opex, float capex)
    {
        WfOpnCell self = new WfOpnCell (operatorType, networkId, opex, capex);
        return self;
    }

    private WfOpnCell (TOpnOperatorType operatorType, int networkId, float opex, float capex)
    {
        mOperatorType = operatorType;
        mNetworkId = networkId;
        mOpex = opex;
        mCapex = capex;
    }

    @Override
    public TOpnOperatorType GetOperatorType ()
    {
        return mOperatorType;
    }

    @Override
    public int GetNetworkId ()
    {
        return mNetworkId;
    }

    @Override
    public float GetOpex ()
    {
        return mOpex;
    }

    @Override
    public float GetCapex ()
    {
        return mCapex;
    }

    /**
     * Builds a new instance through Create with the same four values; the enum reference is shared
     * and the int and floats are copied by value.
     */
    @Override
    public WfOpnCellItf Clone ()
    {
        WfOpnCell clone = Create (mOperatorType, mNetworkId, mOpex, mCapex);
        WfOpnCellItf itf = clone;
        return itf;
    }
}
