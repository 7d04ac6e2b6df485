package com.bratenor.net;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * Asynchronous DNS lookup. Results reach the receiver together with the given callerContext.
 */
public interface WfNameResolverItf extends WfUnknownItf {
    /**
     * Issue a DNS lookup
     *
     * @param hostname a dns name to lookup
     * @param receiver where data should be received "up"
     * @param callerContext received with the callbacks     
     * @param platformData if not null - a platform specific context
     */
    public void Resolve(String hostname    ,
                                     WfNameResolvingReceiverItf receiver, 
                                     Object callerContext,
                                     Object platformData) throws WfException;    

}
