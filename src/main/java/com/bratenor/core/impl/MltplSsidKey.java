/*
 * Identifies a network by SSID, beacon type and encryption mode group, for use as a hash key. Both
 * equals and hashCode use the group from WfCoreType.EncModeGroup rather than the raw mode, so two
 * modes in one group give equal keys with equal hashes. Create rejects a null SSID before building
 * the key.
 */
package com.bratenor.core.impl;

import com.bratenor.core.type.WfCoreType;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;

/**
 * Key based on SSID, encryption mode group and beacon type
 */
public class MltplSsidKey implements WfUnknownItf {
    protected Ssid mSsid;
    protected TEncMode mEncMode;
    protected TBeaconType mType;

    /**
     * Create a key object
     */
    public static MltplSsidKey Create(Ssid ssid, TEncMode encMode, TBeaconType type) {
        if (ssid == null) {
            throw new IllegalArgumentException("ssid must be valid");
        }

        MltplSsidKey self = new MltplSsidKey(ssid, encMode, type);

        return self;
    }

    /**
     * Constructor
     */
    private MltplSsidKey(Ssid ssid, TEncMode encMode, TBeaconType type) {
        mSsid = ssid;
        mEncMode = encMode;
        mType = type;

        if (ssid == null) {
            throw new IllegalArgumentException("ssid must be valid");
        }
    }

    @Override
    public int hashCode() {
        // Packs the beacon type ordinal above the low eight bits and adds the encryption group;
        // for example, ordinal 1 and group 2 give 256 + 2 = 258.
        int value = mType.ordinal() << 8;

        value += WfCoreType.EncModeGroup(mEncMode);

        final int prime = 31;
        int temp = 1;
        temp = prime * temp;
        // The SSID hash is folded in first, then the packed type and group value.
        temp = prime * temp + this.mSsid.hashCode();

        temp = prime * temp + value;

        return temp;
    }

    @Override
    public boolean equals(Object other) {
        boolean ret;

        if (this == other) {
            ret = true;
        } else if (other == null) {
            ret = false;
        } else if (getClass() != other.getClass()) {
            // The exact class check keeps subclass instances from matching, so the casts below
            // cannot fail.
            ret = false;
        } else if (this.mType != ((MltplSsidKey) other).mType) {
            ret = false;
        } else {
            int encGroup1 = WfCoreType.EncModeGroup(mEncMode);
            int encGroup2 = WfCoreType.EncModeGroup(((MltplSsidKey) other).mEncMode);

            if (encGroup1 != encGroup2) {
                ret = false;
            } else {
                Ssid otherSsid = ((MltplSsidKey) other).mSsid;
                ret = this.mSsid.equals(otherSsid);
            }
        }

        return ret;
    }

}
