package com.bratenor.net;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.type.TSocketError;
import com.bratenor.xcpt.WfException;

/**
 * A TCP stream socket. When started asynchronously, the observer is notified by
 * a callback.
 */
public interface WfSocketItf  extends WfUnknownItf {
    /**
     * Returns false on failure. The cause is then available from GetLastError.
     */
    public boolean Send(byte[] buffer, int offset, int length);
    /**
     * Returns the number of bytes read. WfBandwidthFinder treats 0 and a read timeout as end of
     * stream and any other negative value as an error.
     */
    public int Recv(byte[] buffer, int offset, int length);
    /**
     * Try to connect synchronously.
     * 
     * @param host can be an ip string or a name 
     * @param port the port to connect to
     * @param timeout in ms
     * @return true if connected
     */
    public boolean Connect(String host, int port, int timeout);
    /**
     * Try to set synchronous timeout. 
     * @param millis 0 or maximal wait time millis 
     * @return true if succeeded
     */
    public boolean SetSoTimeout(int millis);
    /**
     * Start the socket asynchronously; the observer is called back when started.
     * @param context the callbacks will return this object
     * @throws WfException if asynch not supported 
     */
    public void StartAsynchronously(WfUnknownItf context) throws WfException;
    /**
     * WfBandwidthFinder calls this exactly once per run, through its CloseSocket guard.
     */
    public void Close();
    /**
     * @return the last socket error
     */
    public TSocketError GetLastError();
    /**
     * @return text describing the last error
     */
    public String GetLastErrorString();

}
