package com.bratenor.net;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * Supplies the body of an HTTP POST.
 */
public interface WfHttpDataSupplierItf extends WfUnknownItf
{
    int HttpDataSupplier_GetTotalDataLength() throws WfException;

    /**
     * Fills buff with up to bufSize bytes and returns how many; fewer than bufSize marks the last
     * part.
     */
    int HttpDataSupplier_GetNextDataPart(byte[] buff, int bufSize) throws WfException;
}
