/*
 * Holds one mutable pair of Wi-Fi and cell scores in which callers use -1 to mean "no value"; Set
 * overwrites both scores, while SetAtLeast only raises them.
 */
package com.bratenor.core.qual;

import com.bratenor.lang.WfUnknownItf;

public class WfQuality implements WfUnknownItf
{
    private int              mWiFiScore;
    private int              mCellScore;

    public static WfQuality Create(int wiFiScore, int cellScore)
    {
        WfQuality self = new WfQuality(wiFiScore, cellScore);
        return self;
    }

    public static WfQuality Duplicate( WfQuality src )
    {
        // Null input gives null, so callers can copy an absent historic pair without a check.
        return ( (src == null) ? null : Create(src.mWiFiScore, src.mCellScore) );
    }

    public int GetWiFiScore()
    {
        return this.mWiFiScore;
    }

    public void Set(int wiFiScore, int cellScore)
    {
        this.mWiFiScore = wiFiScore;
        this.mCellScore = cellScore;
    }

    public void SetAtLeast( int wiFiScore, int cellScore )
    {
        // A -1 never replaces a stored value and lower scores are ignored. Example: with 40
        // stored, 30 leaves 40 while 55 stores 55.
        if ( wiFiScore != -1 && wiFiScore > mWiFiScore )
        {
            this.mWiFiScore = wiFiScore;
        }

        if ( cellScore != -1 && cellScore > mCellScore )
        {
            this.mCellScore = cellScore;
        }
    }


    public int GetCellScore()
    {
        return this.mCellScore;
    }
    /////////////////////////////////////////////////////////////
    //Private
    ////////////////////////////////////////////////////////////
    private WfQuality(int wiFiScore, int cellScore)
    {
        this.mWiFiScore = wiFiScore;
        this.mCellScore = cellScore;
    }
}
