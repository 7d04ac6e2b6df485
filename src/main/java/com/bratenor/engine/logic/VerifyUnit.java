/*
 * Measures how long a TCP connection to a host on port 80 takes to open. It returns the elapsed
 * milliseconds, or one of the negative codes below when the attempt fails. The constructor fixes
 * the host and the timeout. verifyLatencyMillis then resolves the host, times the connect, and
 * closes the socket if it connected.
 */
package com.bratenor.engine.logic;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class VerifyUnit {
    /**
     * Failure codes are negative so they can never be mistaken for a measured latency, which is
     * always zero or more.
     */
    public static final int NO_INTERNET = -1;

    public static final int TIME_OUT = -2;

    public static final int CONNECT_EXCEPTION = -3;

    public static final int IO_EXCEPTION = -4;

    public static final int GENERAL_EXCEPTION = -5;

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CONN_MODE);

    private String m_uri;

    private int m_timeout;

    public VerifyUnit(String uri, int timeout) {
        this.m_uri = uri;
        this.m_timeout = timeout;
    }

    public long verifyLatencyMillis() {
        LOG.d("verifyLatencyMillis START: ", ", url=", m_uri.toString(),",timeout=" + m_timeout);
        long passedMilliseconds;
        Socket socket = new Socket();
        try {
            // m_uri is resolved as a host name or literal IP, so a value that does not resolve
            // ends in NO_INTERNET.
            InetAddress addr = InetAddress.getByName(m_uri);
            SocketAddress sockaddr = new InetSocketAddress(addr, 80);
            // The clock starts after name resolution, so DNS lookup time is not part of the
            // reported latency.
            long startTimeMilliseconds = System.currentTimeMillis();
            socket.connect(sockaddr, m_timeout);
            passedMilliseconds = System.currentTimeMillis() - startTimeMilliseconds;
            LOG.d("Latency Test finished with passedMilliseconds=" + passedMilliseconds);
        } catch (UnknownHostException exp) {
        	// UnknownHostException, SocketTimeoutException and ConnectException all extend
        	// IOException, so their handlers must stay ahead of the IOException one or they would
        	// never be reached.
        	passedMilliseconds = VerifyUnit.NO_INTERNET;
            LOG.w("Latency Test exception: ", exp.getMessage(), " .m_timeout=" + m_timeout);
        } catch (SocketTimeoutException exp) {
            passedMilliseconds = VerifyUnit.TIME_OUT;
            LOG.w("Latency Test exception: ", exp.getMessage(), " .m_timeout=" + m_timeout);
        } catch (ConnectException exp) {
        	passedMilliseconds = VerifyUnit.CONNECT_EXCEPTION;
            LOG.w("Latency Test exception: ", exp.getMessage(), " .m_timeout=" + m_timeout);
        } catch (IOException exp) {
        	passedMilliseconds = VerifyUnit.IO_EXCEPTION;
            LOG.w("Latency Test exception: ", exp.getMessage(), " .m_timeout=" + m_timeout);
        } catch (Throwable t) {
        	passedMilliseconds = VerifyUnit.GENERAL_EXCEPTION;
            LOG.w("Latency Test exception: ", t.getMessage(), " .m_timeout=" + m_timeout);
        }

        if (socket.isConnected()) {
            try {
                socket.close();
            } catch (IOException e) {
            	//silent close
            }
        }

        return passedMilliseconds;

    }
}
