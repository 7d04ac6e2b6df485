/*
 * Wraps one blocking java.net.Socket behind WfSocketItf. Each failure becomes a false or -1
 * return, plus a stored TSocketError and message that GetLastError and GetLastErrorString expose.
 * Connect, Send, Recv, SetSoTimeout and Close act on the caller's thread. StartAsynchronously only
 * starts a thread that runs onRun, which passes the saved context to the observer's
 * Socket_OnAsynchronousStart.
 */
package com.bratenor.cross.factories.net;

import com.bratenor.infra.WeFiRunnable;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.WfSocketItf;
import com.bratenor.net.WfSocketObserverItf;
import com.bratenor.net.type.TSocketError;
import com.bratenor.xcpt.WfException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * WfSocketItf implementation  
 *
 */
public class WfSocket extends WeFiRunnable implements WfSocketItf
{
    private WfSocketObserverItf m_observer;
    private Socket m_socket;
    private WfUnknownItf m_context;
    /**
     * Each failure overwrites it, and success never clears it, so it is only meaningful right
     * after a call reports failure.
     */
    private TSocketError m_lastError;
    private String m_lastErrorString;
    
    public WfSocket(WfSocketObserverItf observer)
    {
        super(null, "WfSocket");
        m_observer = observer;
        // Created unconnected. A closed Socket cannot be connected again, so after Close a new
        // WfSocket is needed.
        m_socket = new Socket();
    }
    
    
    @Override
    public boolean SetSoTimeout(int timeoutMs)
    {
        boolean ret = false;
        try
        {
            // Bounds each blocking Recv; a read that waits longer fails with SRT_TIMEOUT.
            m_socket.setSoTimeout(timeoutMs);
            ret = true;
        }
        catch (SocketException e)
        {
            SetLastError(TSocketError.SRT_GENERAL_ERROR, e);
        }
        return ret;
    }

    @Override
    public void StartAsynchronously(WfUnknownItf context) throws WfException
    {
        // Stored before start, so onRun on the new thread sees the context.
        m_context = context;
        Thread t = new Thread(this);
        t.start();
    }

    @Override
    public boolean Connect(String host, int port, int timeoutMs)
    {
        boolean ret = false;
        try
        {
            // The name lookup runs on the calling thread and is not bounded by timeoutMs, which
            // applies only to connect. The more specific catches must come before the IOException
            // catch that covers them.
            InetAddress addr = InetAddress.getByName(host);
            SocketAddress sockaddr = new InetSocketAddress(addr, port);            
            m_socket.connect(sockaddr, timeoutMs);
            ret = true;
        }
        catch(UnknownHostException e)
        {
            SetLastError(TSocketError.SRT_RESOLVE, e);
        }
        catch(SocketTimeoutException e)
        {
            SetLastError(TSocketError.SRT_TIMEOUT, e);    
        }
        catch (ConnectException e)
        {
            SetLastError(TSocketError.SRT_CONNECTION_REFUSED, e);
        }
        catch (IOException e)
        {
            SetLastError(TSocketError.SRT_GENERAL_ERROR, e);
        }
        return ret;
    }

    @Override
    public boolean Send(byte[] buf, int offset, int length)
    {
        boolean ret = false;
        try
        {
            OutputStream out = m_socket.getOutputStream();
            out.write(buf, offset, length);
            ret = true;
        }
        catch(SocketTimeoutException e)
        {
            SetLastError(TSocketError.SRT_TIMEOUT, e);               
        }
        catch(IOException e)
        {
            SetLastError(TSocketError.SRT_GENERAL_ERROR, e);
        }
        return ret;
    }

    @Override
    public int Recv(byte[] buf, int offset, int length)
    {
        int bytes = -1;
        try
        {
            // A return of 0 means end of stream (read gave -1) or a zero-length request; -1 means
            // failure, with the last error set. For example, a peer that has closed its side gives
            // 0, and a read timeout gives -1 with SRT_TIMEOUT.
            DataInputStream in = new DataInputStream(m_socket.getInputStream());
            bytes = in.read(buf, offset, length);
            if (bytes <= 0) bytes = 0;
        }
        catch(SocketTimeoutException e)
        {
            SetLastError(TSocketError.SRT_TIMEOUT, e);
        }
        catch(IOException e)
        {
            SetLastError(TSocketError.SRT_GENERAL_ERROR, e);
        }
        return bytes;
    }

    @Override
    public TSocketError GetLastError()
    {
        return m_lastError;
    }

    @Override
    public String GetLastErrorString()
    {
        return m_lastErrorString;
    }

    @Override
    public void Close()
    {
        // A failure to close is ignored and leaves the last error unchanged.
        try
        {
            m_socket.close();
        }
        catch(IOException e)
        {
        }
    }

    @Override
    public void onRun()
    {
        m_observer.Socket_OnAsynchronousStart(m_context);
    }

    /**
     * Stores toString, which gives the exception class name and its message.
     */
    private void SetLastError(TSocketError err, Throwable t)
    {
        SetLastError(err, t.toString());
    }

    private void SetLastError(TSocketError err, String s)
    {
        m_lastError = err;
        m_lastErrorString = s;
        
    }
}
