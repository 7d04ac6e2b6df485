/*
 * Runs one HTTP request with the Apache HttpClient and streams its outcome to a
 * WfHttpDataReceiverItf. onRun builds a client with the given timeout and redirect setting, then
 * builds a GET, a buffered POST or a file-upload POST and adds the caller's header lists. It
 * executes the request and reports the status code, then each response header, then each body
 * chunk to the receiver. The thread's interrupt flag and each callback's decision are checked
 * along the way, and the catch blocks turn a stop or failure into a TWfHttpResult. Whenever a
 * receiver is set it gets OnComplete in the finally block, before the client's connection manager
 * is shut down.
 */
package com.bratenor.cross.factories.net;

import android.text.TextUtils;

import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfHttpDataSupplierItf;
import com.bratenor.xcpt.WfException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WfApacheHttpThread extends WeFiRunnable
{
    /**
     * Thrown by cancel to unwind onRun from any depth when the thread is interrupted or a callback
     * answers anything but HPD_CONTINUE; onRun catches it and reports WF_HTTP_GENERAL_ERROR, with
     * no separate cancel code.
     */
    class WeFiHttpCancelException extends Exception
    {
        private static final long serialVersionUID = -3568509411815776002L;

        public WeFiHttpCancelException(String msg)
        {
            super(msg);
        }
    }

    protected static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WF_HTTP_THREAD);

    private WfHttpMethod m_method;

    private boolean m_followRedirect;

    private String m_url;

    private String m_contentType;

    private WfHttpDataSupplierItf m_dataSupplier;

    private WfHttpDataReceiverItf m_dataReceiver;

    /**
     * Milliseconds; the same value bounds the wait for a pooled connection, the connect and each
     * socket read.
     */
    private int m_timeout;

    /**
     * For HTTP_FILE_UPLOAD this holds the local file path and is cast to String; any other type
     * makes the cast throw ClassCastException, which the Throwable catch reports as a general
     * error.
     */
    private Object m_platformData;

    private WfUnknownItf m_context;

    /**
     * Starts as WF_HTTP_GENERAL_ERROR and becomes WF_HTTP_OK only after the whole body has been
     * read, so any earlier exit reports failure unless a catch block sets a more specific code.
     */
    private TWfHttpResult m_result;

    /**
     * These are the same list objects that WfHttpClient holds, not copies.
     */
    private ArrayList<WfHttpClient.HeaderProperty> m_addProperties;

    private ArrayList<WfHttpClient.HeaderProperty> m_setProperties;

    public WfApacheHttpThread(	WfHttpMethod method,
            									boolean followRedirect,
            									String _url,
            									String contentType,
            									WfHttpDataSupplierItf dataSupplier,
            									WfHttpDataReceiverItf dataReceiver,
            									int timeoutMilli,
            									Object platformData,
            									WfUnknownItf context,
                                                ArrayList<WfHttpClient.HeaderProperty> addProperties, 
                                                ArrayList<WfHttpClient.HeaderProperty> setProperties  ) throws WfException
	{
		super(null, "WfApacheHttpThread");
		m_method = method;
		m_followRedirect = followRedirect;
		m_url = _url;
		m_contentType = contentType;
		m_dataSupplier = dataSupplier;
		m_dataReceiver = dataReceiver;
		m_timeout = timeoutMilli;
		m_platformData = platformData;
		m_context = context;
		m_result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
        m_addProperties = addProperties;
        m_setProperties = setProperties;
	}

	@Override
	public void onRun() {
	    long countBytes = 0;
		long startMilliseconds = System.currentTimeMillis();
		HttpClient httpClient = null;
		try
		{
	        LOG.d("<WfApacheHttpThread> starting http url: ",m_url);
	        
	        httpClient = prepareClient();
	        HttpUriRequest httpRequest = prepareRequest();
            // prepareRequest returns null for an unknown method or a missing upload file; then
            // nothing is sent, and OnComplete reports the initial general error.
            if (httpRequest != null)
            {
                HttpResponse response = httpClient.execute(httpRequest);
                
                // An interrupt from Cancel while execute was blocking is caught here, before the
                // receiver sees any callback.
                checkIfThreadCancelled();
                if (response != null)
                {
                    StatusLine statusLine = response.getStatusLine();
                    if (statusLine != null)
                    {
                        int responseCode = statusLine.getStatusCode();
                        LOG.d("WfApacheHttpThread received ResponseCode=",responseCode);
                        // Every status code, 4xx and 5xx included, goes on to header and body
                        // reading, so an error page that is read in full still ends as WF_HTTP_OK.
                        THttpProgressDecision progress = m_dataReceiver.HttpDataReceiver_OnReturnCode(responseCode, m_url, m_context);
                        checkIfCallackCancelled(progress);
                        
                        processHeaders(response);
                        
                        countBytes = processContent(response); 
                    }
                }
            }
            else
            {
                LOG.e("<WfApacheHttpThread> error creating request");
            }
		}
		catch(WeFiHttpCancelException e)
		{
		    LOG.i("<WfApacheHttpThread> cancel url: ",m_url);
			m_result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
		}
		catch(ConnectTimeoutException e)
		{
		    LOG.e("<WfApacheHttpThread> connect timeout url: ",m_url," error: ",e);
			m_result = TWfHttpResult.WF_HTTP_TIMEOUT;
		}
		catch(SocketTimeoutException e)
		{
		    LOG.e("<WfApacheHttpThread> socket timeout url: ",m_url," error: ",e);
			m_result = TWfHttpResult.WF_HTTP_TIMEOUT;
		}		
		catch (ConnectException e)
		{
		    LOG.e("<WfApacheHttpThread> connect url: ",m_url," error: ",e);
			m_result = TWfHttpResult.WF_HTTP_CONNECTION_REFUSED;
		}		
		catch(UnknownHostException e)
		{
            LOG.e("<WfApacheHttpThread> unknown host url: ",m_url," error: ",e);
			m_result = TWfHttpResult.WF_HTTP_UNRESOLVED_HOST;
		}
        catch (Throwable e)
		{
            logGeneralError(e);
			m_result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
		}
		finally
		{
			// OnComplete runs before the shutdown. Shutting down the connection manager releases
			// the connections of this one-request client.
			if (m_dataReceiver != null)
			{
				m_dataReceiver.HttpDataReceiver_OnComplete(m_result, m_context);
			}
			if (httpClient != null)
			{
				httpClient.getConnectionManager().shutdown();
			}
			long currentTime = System.currentTimeMillis();
            LOG.d("<WfApacheHttpThread> ending http url: ",m_url," countBytes= ",countBytes," took: ",currentTime - startMilliseconds," miliseconds");
		}
		
	}
	  
    /**
     * Logs the throwable, then walks its cause chain. i is tested after each printed cause, so at
     * most 12 causes are logged before the "..." line, which also ends the loop if the causes form
     * a cycle.
     */
    private void logGeneralError(Throwable e)
    {
        LOG.e("<WfApacheHttpThread> general error: ",m_url," error: ",e);
        int i = 0;
        while ((e = e.getCause()) != null)
        {
            LOG.e("<WfApacheHttpThread>   caused by: ",e);
            if (i++ > 10)
            {
                LOG.e("<WfApacheHttpThread>   caused by: ...");
                return;
            }
        }
    }

    /**
     * Builds a new DefaultHttpClient for every request. Stale-connection checking is turned off
     * because a client that serves one request and is then shut down has no pooled connection to
     * reuse.
     */
    private HttpClient prepareClient()
    {
        HttpParams httpParams = new BasicHttpParams();

        ConnManagerParams.setTimeout(httpParams, m_timeout);

        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpConnectionParams.setConnectionTimeout(httpParams, m_timeout);
        HttpConnectionParams.setSoTimeout(httpParams, m_timeout);

        HttpClientParams.setRedirecting(httpParams, m_followRedirect);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient;
    }

    /**
     * Set headers are applied before add headers. setHeader replaces any header of that name,
     * including the Content-Type from preparePostRequest, while addHeader appends, so a field that
     * appears in both lists is sent with every value.
     */
    private HttpUriRequest prepareRequest() throws WfException, IOException
    {
        HttpUriRequest request = null;
        switch (m_method)
        {
            case HTTP_GET:
                request = new HttpGet(m_url);
                break;
            case HTTP_POST:
                request = preparePostRequest();
                break;
            case HTTP_FILE_UPLOAD:
                request = preparefileUploadRequest();
                break;
            default:
                LOG.w("<WfApacheHttpThread> unsupported http request");
                break;
        }
        
        if (request != null)
        {
            if (m_setProperties != null)
            {
                for(WfHttpClient.HeaderProperty prop : m_setProperties)
                {
                    request.setHeader(prop.field, prop.newValue);
                }
            }
            if (m_addProperties != null)
            {
                for(WfHttpClient.HeaderProperty prop : m_addProperties)
                {
                    request.addHeader(prop.field, prop.newValue);
                }
            }
        }
        return request;
    }

    private HttpUriRequest preparePostRequest() throws WfException, IOException
    {
        // The content type is only sent when it is non-null; with no supplier the POST has no
        // body.
        HttpPost request = new HttpPost(m_url);
        if (m_contentType != null)
        {
            request.setHeader("Content-Type", m_contentType);
        }

    	// Reads the whole body into memory in 1024-byte parts. Example: total 2500 with parts of
    	// 1024, 1024 and 452 leaves 452 to read after two parts, and the short third part ends the
    	// loop. A part shorter than the buffer ends the loop even if the total has not been
    	// reached. A negative count makes write throw, and onRun reports that as a general error.
    	// A total of zero or less sends an empty body.
    	if(m_dataSupplier != null)
    	{
    		// Read all content into a buffer
    		int total_length = m_dataSupplier.HttpDataSupplier_GetTotalDataLength();
    		ByteArrayOutputStream binaryStream = new ByteArrayOutputStream();
    		int data_left = total_length;
    		byte [] dataBuffer = new byte[1024];
    		while(data_left > 0)
    		{
    			// Get next part
    			int count = m_dataSupplier.HttpDataSupplier_GetNextDataPart(dataBuffer, dataBuffer.length);
    			if(count < dataBuffer.length)
    			{
    				data_left = 0;
    			}
    			else
    			{
    				data_left -= count;
    			}
    			binaryStream.write(dataBuffer, 0, count);
    		}      
    		binaryStream.flush();
            ByteArrayEntity entity = new ByteArrayEntity(binaryStream.toByteArray());
            request.setEntity(entity);
    	}
        return request;
    }
    
    /**
     * Returns null when the path is empty or the file does not exist. Otherwise FileEntity streams
     * the file as binary/octet-stream, and m_contentType and the data supplier play no part in the
     * request.
     */
    private HttpUriRequest preparefileUploadRequest() throws WfException, IOException
    {
        HttpPost request = null;
        String file_path = (String)m_platformData;
        
        if (!TextUtils.isEmpty(file_path))
        {
            File file = new File(file_path);
            if (!file.exists())
            {
                LOG.d("<WfApacheHttpThread> cannot find file to upload ", file_path);
            }
            else
            {
                request = new HttpPost(m_url);
                // Sends only the last path component; for example, "/sdcard/a/log.txt" gives
                // "log.txt".
                request.setHeader("Filename", file.getName());
                FileEntity fileEntity = new FileEntity(file, "binary/octet-stream");
                request.setEntity(fileEntity);
            }
        }
        return request;
    }

    /**
     * Passes the headers to the receiver in the order the response holds them. A decision other
     * than continue stops at that header, so the rest of the headers and the whole body are
     * skipped.
     */
    private void processHeaders(HttpResponse response) throws WeFiHttpCancelException
    {
		if (response != null)
		{
			HeaderIterator iterator = response.headerIterator();
			while (iterator.hasNext())
			{
				Header header = iterator.nextHeader();
				if (header != null)
				{
                    LOG.d("<WfApacheHttpThread> header name ",header.getName()," - value ",header.getValue());
					THttpProgressDecision progress = m_dataReceiver.HttpDataReceiver_OnHeader(header.getName(), header.getValue(), m_context);
					checkIfCallackCancelled(progress);
				}
			}
		}
    }
    
    /**
     * Streams the body in chunks of up to 1024 bytes. The same array is refilled on each read, so
     * the receiver must copy a chunk inside the callback. lastPart is true only when a known
     * length is reached: with length 2500, reads of 1024, 1024 and 452 flag the third. With an
     * unknown (-1) or zero length no chunk is flagged, so a closing call with null and 0 marks the
     * end, and its decision is not checked. A short body, such as 2000 of 2500 bytes, turns the
     * result back to general error.
     */
    private long processContent(HttpResponse response) throws IOException, WeFiHttpCancelException
    {
        int totalReadCount = 0;
        if (response != null)
        {
            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null)
            {
                long contentLength = httpEntity.getContentLength();
                InputStream contentStream = null;
                try
                {
                    contentStream = httpEntity.getContent();
                    byte[] bytes = new byte[1024];
                    int readCount;
                    while(true)
                    {
                        readCount = contentStream.read(bytes);
                        if (readCount == -1)
                        {
                            break;
                        }
                        // Checked after the read, so on interrupt the chunk just read is dropped
                        // without being delivered.
                        checkIfThreadCancelled();

                        totalReadCount += readCount;
                        boolean lastPart = (contentLength != -1) && contentLength == totalReadCount;
                        THttpProgressDecision progress = m_dataReceiver.HttpDataReceiver_OnBodyPart(bytes, readCount, lastPart, m_context);
                        checkIfCallackCancelled(progress);
                    }
    
                    m_result = TWfHttpResult.WF_HTTP_OK;
                    if (contentLength <= 0)
                    {
                        m_dataReceiver.HttpDataReceiver_OnBodyPart(null, 0, true, m_context);
                    }
                    else if (contentLength != totalReadCount)
                    {
                        LOG.e("<WfApacheHttpThread> content length do not match. total=",totalReadCount,",contentLength=",contentLength);
                        m_result = TWfHttpResult.WF_HTTP_GENERAL_ERROR;
                    }
                }
                finally
                {
                    // The stream is closed here even when a cancel exception leaves the loop.
                    if (contentStream != null)
                    {
                        contentStream.close();
                    }
                }
            }
        }
        return totalReadCount;
    }

	/**
	 * isInterrupted leaves the flag set, so every later check on this thread also sees it.
	 */
	private void checkIfThreadCancelled() throws WeFiHttpCancelException
	{
        if (Thread.currentThread().isInterrupted())
        {
            cancel("terminated due to thread cancellation");
        }
    }
	
	/**
	 * Any value other than HPD_CONTINUE stops the request, null included.
	 */
	private void checkIfCallackCancelled(THttpProgressDecision progress) throws WeFiHttpCancelException
	{
        if (progress != THttpProgressDecision.HPD_CONTINUE)
        {
            cancel("cancelled by callback");
        }
    }
    void cancel(String errMessage) throws WeFiHttpCancelException
    {
        throw new WeFiHttpCancelException(errMessage);
    }

}
