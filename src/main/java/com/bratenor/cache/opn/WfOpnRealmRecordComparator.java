/*
 * Orders realm records by realm table index, smallest first, by subtracting the second record's
 * GetIndex value from the first's; instances are obtained only through Create.
 */
package com.bratenor.cache.opn;

import java.util.Comparator;

public class WfOpnRealmRecordComparator implements Comparator<WfOpnRealmRecord>
{
    public static WfOpnRealmRecordComparator Create()
    {
        WfOpnRealmRecordComparator self = new WfOpnRealmRecordComparator();
        return self;
    }

    private WfOpnRealmRecordComparator()
    {
    }

    @Override
    public int compare(WfOpnRealmRecord o1, WfOpnRealmRecord o2)
    {
        int index1 = o1.GetIndex();
        int index2 = o2.GetIndex();
        return index1 - index2;
    }

}
