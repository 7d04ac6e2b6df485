/*
 * Implements WfHttpClientItf by running each request on a new thread around a WfApacheHttpThread,
 * with at most one active request per instance. The Issue and Upload methods test and set m_active
 * under the instance lock, so a call made while a request runs gets a WfException. The worker
 * clears the flag when it ends unless a newer request owns it, and Cancel interrupts the worker
 * and clears the flag at once. The redirect choice and the header lists are handed to the worker
 * when each request is issued.
 */
package com.bratenor.cross.factories.net;

import com.bratenor.infra.WeFiRunnable;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfHttpDataSupplierItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * this is the http client implementation
 */
public class WfHttpClient implements WfHttpClientItf 
{
	/**
	 * Numbers the worker thread names WfHttp(1), WfHttp(2) and so on, counted across all
	 * instances.
	 */
	private static int m_threadCounter = 1;
	private Thread m_httpThread;
	private boolean m_followRedirect = false;
	/**
	 * Read and written under the instance lock. It blocks a second request and a redirect change
	 * while a request runs.
	 */
	private boolean m_active = false;
	/**
	 * Both lists only grow. Each Add or Set call appends an entry, and every later request on this
	 * client sends all entries made so far.
	 */
	private ArrayList<HeaderProperty> m_addProperties;
	private ArrayList<HeaderProperty> m_setProperties;
	
    class HeaderProperty
    {
        public String field;
        public String newValue;
        
        public HeaderProperty(String fld,String val)
        {
            field = fld;
            newValue = val;
        }
    }

	@Override
	public void Cancel() 
	{
		// Once cancelled, the worker stops at its next check (after execute returns, or between
		// body chunks), and its receiver still gets OnComplete. Because the flag is cleared here,
		// a new request can start before the old worker has ended.
		synchronized(this)
		{
			if (m_active)
			{
				m_httpThread.interrupt();
				m_active = false;
			}
		}

	}

	@Override
	public void FollowRedirection(boolean doFollow) 
	{
		synchronized(this)
		{
			// The redirect setting can only change while no request is running, because each
			// request takes its copy when it is issued.
			if (m_active)
			{
				throw new IllegalStateException("Java HTTP client asked to follow redirection after already started");
			}
			m_followRedirect = doFollow;
		}
	}

	@Override
	public boolean IsActive() 
	{
		synchronized(this)
		{
			return m_active;
		}
	}

	/**
	 * Callers hold the instance lock. That is why setting m_active after start is safe in order:
	 * the worker's synchronized block cannot clear the flag before it has been set.
	 */
	private void raiseHttpThread(WeFiRunnable thread)
	{
		m_httpThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// run returns once the receiver has had OnComplete, on every path. After a Cancel a
				// newer request may own the flag, and then this thread leaves it.
				thread.run();
				synchronized(WfHttpClient.this)
				{
					if (m_httpThread == Thread.currentThread())
					{
						m_active = false;
					}
				}
			}
		}, "WfHttp(" + m_threadCounter + ")");
		++m_threadCounter;
		thread.setSubmitTimeNow();
		m_httpThread.start();
		m_active = true;
	}

	@Override
	public void IssueHttpGet(String _url, WfHttpDataReceiverItf dataReceiver, int timeoutMilli, WfUnknownItf platformData, WfUnknownItf context) throws WfException 
	{
		// Delegates with CNT_WIFI as the connection type.
		IssueHttpGetEx(_url, dataReceiver, timeoutMilli, TConnType.CNT_WIFI, platformData, context);
	}


	@Override
	public void IssueHttpGetEx(String _url, WfHttpDataReceiverItf dataReceiver, int timeoutMilli, 
	                           TConnType connType, WfUnknownItf platformData, WfUnknownItf context) throws WfException 
     {
		synchronized(this)
		{
			if (m_active)
			{
				throw new WfException("already active");
			}
			// A GET has no content type and no data supplier.
			WeFiRunnable httpThread = new WfApacheHttpThread(WfHttpMethod.HTTP_GET, m_followRedirect, _url, null, null, dataReceiver, timeoutMilli, platformData, context, m_addProperties ,m_setProperties);
			raiseHttpThread(httpThread);
		}
	}

	@Override
	public void IssueHttpPost(String _url, String contentType, WfHttpDataSupplierItf dataSupplier, WfHttpDataReceiverItf dataReceiver, int timeoutMilli, WfUnknownItf platformData, WfUnknownItf context) throws WfException 
	{
		IssueHttpPostEx(_url, contentType, dataSupplier, dataReceiver, timeoutMilli, TConnType.CNT_WIFI, platformData, context);
	}

	@Override
	public void IssueHttpPostEx(String _url, String contentType, WfHttpDataSupplierItf dataSupplier, WfHttpDataReceiverItf dataReceiver, 
	                            int timeoutMilli, TConnType connType, WfUnknownItf platformData, WfUnknownItf context) throws WfException 
	{
		synchronized(this)
		{
			if (m_active)
			{
				throw new WfException("already active");
			}
			WeFiRunnable httpThread = new WfApacheHttpThread(WfHttpMethod.HTTP_POST, m_followRedirect, _url, contentType, dataSupplier, dataReceiver, timeoutMilli, platformData, context, m_addProperties ,m_setProperties);
			raiseHttpThread(httpThread);
		}
	}

	@Override
	public void UploadFile(String filePath, String _url, int timeoutMilli, WfHttpDataReceiverItf uploadStatus) throws WfException
	{
		synchronized(this)
		{
			if (m_active)
			{
				throw new WfException("already active");
			}
			// The file path travels as the platform data, and the context is null, so the status
			// callbacks receive a null context.
			WeFiRunnable httpThread = new WfApacheHttpThread(WfHttpMethod.HTTP_FILE_UPLOAD, m_followRedirect, _url, null, null, uploadStatus, timeoutMilli, filePath, null, m_addProperties ,m_setProperties);
			raiseHttpThread(httpThread);
		}
	}

    @Override
    public void AddRequestProperty(String field, String newValue)
    {
        if (m_addProperties == null)
        {
            m_addProperties = new ArrayList<HeaderProperty>();
        }
        m_addProperties.add(new HeaderProperty(field,newValue));
    }

    @Override
    public void SetRequestProperty(String field, String newValue)
    {
        if (m_setProperties == null)
        {
            m_setProperties = new ArrayList<HeaderProperty>();
        }
        m_setProperties.add(new HeaderProperty(field,newValue));
    }

}
