package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCellNetworkType
{
    /**
     * Ids 0 to 4 equal ordinals. Conversion still goes through mId, so reordering constants keeps
     * stored values valid, while changing an id does not. Anything outside 0 to 4 throws
     * WfException.
     */
    CNT_UNKNOWN                         (0),
        /** either an unknown connection type, or the connection type
        is not reported by the OS, so we don't know. */
    CNT_HOME_NETWORK                    (1),
    CNT_ROAMING_UNKNOWN_TYPE            (2),
        /** the OS give us an unknown roaming type !?!?*/
    CNT_ROAMING_NATIONAL                (3),
        /** either national roaming or national not 3g */
    CNT_ROAMING_INTERNATIONAL           (4);
    
    private int mId;
    
    static public TCellNetworkType FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TCellNetworkType c : TCellNetworkType.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TCellNetworkType: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TCellNetworkType(int id)
    {
        this.mId = id;
    }    
    
}
