package com.bratenor.net;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;

/**
 * HTTP client that reports data and results through callbacks rather than return values. The Ex
 * variants also take a TConnType, naming the connection (cell, Wi-Fi or LAN) the request should
 * use. Request properties are set before issuing a request. IsActive and Cancel refer to the one
 * request the client is currently handling.
 */
public interface WfHttpClientItf extends WfUnknownItf {
    /**
     * Issue an HTTP GET.
     *
     * @param url the url of the target object
     * @param receiver where data should be received "up"
     * @param timeout connect and get response timeout
     * @param callerContext received with the callbacks     
     * @param platformData if not null - a platform specific context
     */
    public void IssueHttpGet( String url    ,
                                     WfHttpDataReceiverItf receiver, 
                                     int timeout, 
                                     WfUnknownItf callerContext,
                                     WfUnknownItf platformData) throws WfException;    
    /**
     * Issue an HTTP POST.
     *
     * @param url the url of the target object
     * @param contentType "application/x-www-form-urlencoded" etc
     * @param supplier where data can be fetched from "above" if not null
     * @param receiver where data should be received "up"
     * @param timeout connect and get response timeout
     * @param callerContext received with the callbacks     
     * @param platformData if not null - a platform specific context
     */
    public void IssueHttpPost( String url    ,
                               String contentType,
                               WfHttpDataSupplierItf supplier,
                               WfHttpDataReceiverItf receiver, 
                               int timeout, 
                               WfUnknownItf callerContext,
                               WfUnknownItf platformData)    throws WfException;    
    /**
     * Do HTTP Get over a specific connection.
     *
     * @param url the url of the target object
     * @param receiver where data should be received "up"
     * @param timeout connect and get response timeout
     * @param connType - cell/wifi/lan
     * @param callerContext received with the callbacks     
     * @param platformData if not null - a platform specific context
     */
    public void IssueHttpGetEx( String url    ,
                                        WfHttpDataReceiverItf receiver, 
                                        int timeout, 
                                        TConnType connType,       
                                        WfUnknownItf callerContext,
                                        WfUnknownItf platformData) throws WfException;    
    /**
     * Do HTTP Post over a specific connection.
     *
     * @param url the url of the target object
     * @param contentType "application/x-www-form-urlencoded" etc
     * @param supplier where data can be fetched from "above" if not null
     * @param receiver where data should be received "up"
     * @param timeout connect and get response timeout
     * @param connType - cell/wifi/lan
     * @param callerContext received with the callbacks     
     * @param platformData if not null - a platform specific context
     */
    public void IssueHttpPostEx( String url, 
                                          String contentType,
                                          WfHttpDataSupplierItf supplier,
                                          WfHttpDataReceiverItf receiver, 
                                          int timeout, 
                                          TConnType connType,       
                                          WfUnknownItf callerContext,
                                          WfUnknownItf platformData)    throws WfException;   
                 
    /**
     * Set a client property to be sent with the next request.
     * @param field e.g. "Content-Type"
     * @param newValue e.g. "text/html; charset=ISO-8859-1"
     */
    public void SetRequestProperty(String field, String newValue);
    /**
     * Append a client property to the request collection.
     * @param field e.g. "Accept"
     * @param newValue e.g. "*\/*"
     */
    public void AddRequestProperty(String field, String newValue);
    /**
     * Tells the client whether to follow redirections.
     * @param follow the new value
     */
    public void FollowRedirection(boolean follow);
    /**
     * @return true if the client is actively processing an HTTP request now
     */
    public boolean IsActive();
    /**
     * @param filePath is a local file to upload to the URL
     * @param url is an HTTP URL
     * @param timeout connect and get response timeout
     * @param receiver where data should be received "up"
     */
    public void UploadFile(String filePath, 
                                   String url,
                                   int timeout,
                                   WfHttpDataReceiverItf receiver) throws WfException;  
    /**
     * Cancel the active request.
     */                                   
    public void Cancel();
}
