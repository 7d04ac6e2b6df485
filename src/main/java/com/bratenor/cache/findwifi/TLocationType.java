/*
 * Maps the indoor and outdoor location types to integer ids and back.
 */
package com.bratenor.cache.findwifi;

import com.bratenor.xcpt.WfException;

public enum TLocationType {
    LCT_INDOOR(0x1),
    LCT_OUTDOOR(0x2);

    private int mId;

    /**
     * Linear scan over values(); the only ids are 1 and 2, so 0 or 3 throw WfException.
     */
    public static TLocationType FromIntToEnum(int id) throws WfException {
        for (TLocationType v : values()) {
            if (v.mId == id)
                return v;
        }
        throw new WfException("Illegal TLocationType: " + id);
    }

    public int FromEnumToInt() { return mId; }

    private TLocationType(int id) { mId = id; }
}
