/*
 * An immutable-by-interface record of one queued download: an id, a source URL and a target path,
 * all set only through Create. UpCast turns a WfUnknownItf context back into this type.
 */
package com.bratenor.net.util;

import com.bratenor.lang.WfUnknownItf;

/**
 * An element enqueued in the download manager 
 *
 */
class DownloadQueueElement implements WfUnknownItf {
    private int mId;
    private String mFullPathName;
    private String mUrl;

    
    public static DownloadQueueElement Create(int id, String url, String fullPathName){
        DownloadQueueElement self =  new DownloadQueueElement(id, url, fullPathName);
        return self;
    }
    /**
     * A plain cast. A null itf yields null, and any other WfUnknownItf implementation throws
     * ClassCastException.
     */
    public static DownloadQueueElement  UpCast(WfUnknownItf itf){
        DownloadQueueElement elem = (DownloadQueueElement)itf; 
        return elem;    
    }
    
    private DownloadQueueElement(int id, String url, String fullPathName){
        mId = id;
        mUrl = url;
        mFullPathName = fullPathName;
    }
    public int GetId() {
        return mId;
    }
    public String GetFullPathName() {
        return mFullPathName;
    }
    public String GetUrl() {
        return mUrl;
    }

}
