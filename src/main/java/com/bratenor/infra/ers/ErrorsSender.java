/*
 * Sends a crash report over HTTP by first checking the server with a GET and, only on a 200 reply,
 * posting a UTF-8 form with the mailing list, version, message body and report. Any exception
 * stamps the failure time into the error reports config when one is set. If the target is not the
 * internal server and the POST was never answered, the whole send is repeated once against the
 * internal server, whose address a system property can override.
 */
package com.bratenor.infra.ers;

import android.util.Log;

import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ErrorsSender
{
    /**
     * Default internal server address, used whenever the INTERNAL_MAIL_URL_PROPERTY system
     * property is not set.
     */
    private static final String WEFI_INTERNAL_MAIL_URL = "http://203.0.113.22/ctlClient/index.php";
    /** A system property of this name, where set, names the internal server in place of the address above. */
    static final String INTERNAL_MAIL_URL_PROPERTY = "crashreport.internal_mail_url";
	
	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.ErrorsReport);
	
	/**
	 * Returns true only when the POST was answered and its reply was read without an exception; a
	 * non-200 GET or any exception leaves it false unless the internal retry succeeds.
	 */
	public boolean
		sendCrashMail(
			String serverLink, String mailingList, String wefiVer, 
			String msgBody, IErrorReport rep
			)
	{		
		boolean res = false;
		// True while a retry through the internal server is still due: set when serverLink differs
		// from the internal address, cleared once the POST has returned.
		boolean primarySendWasInternal = false;
	
		BufferedReader br = null;
		DefaultHttpClient httpclient = null;
		
		try
		{
			{
				String wefiLink = System.getProperty(INTERNAL_MAIL_URL_PROPERTY, WEFI_INTERNAL_MAIL_URL);
				
				// a failed send to any other server is retried through the internal one
				if(!serverLink.equals(wefiLink))
				{
					primarySendWasInternal = true;
				}
			}
			
			LOG.i("sendCrashMail about to send to: serverLink=", serverLink, ", t=", mailingList, ", s=", wefiVer);
			
			httpclient = new DefaultHttpClient();
			HttpResponse response = null;

			HttpGet httpget = new HttpGet(serverLink);
			int statusCode = 0;
			
			// The POST is sent only if this GET answers 200, so an unreachable or failing server
			// never receives the form.
			response = httpclient.execute(httpget);
			
			statusCode = response.getStatusLine().getStatusCode();

			if (200 != statusCode)
			{
				LOG.w("ErrorsSender: statusCode=" + statusCode);
			}
			else
			{
				HttpEntity entity = response.getEntity();
		
				if (entity != null) 
				{    			
					// Consuming the GET body releases the client's connection so the same client
					// can run the POST.
					entity.consumeContent();					
				}	
				
				HttpPost httpost = new HttpPost(serverLink);
							
	            List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	            nvps.add(new BasicNameValuePair("id", "102"));
	            nvps.add(new BasicNameValuePair("t", mailingList));
	            nvps.add(new BasicNameValuePair("s", wefiVer));
	            nvps.add(new BasicNameValuePair("m", msgBody));
	            // Field "a" carries the report object through ErrorReportNameValuePair.
	            nvps.add(new ErrorReportNameValuePair("a", rep));
	            
	            httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
	            
	            LOG.v("m=", msgBody);

	    	    response = httpclient.execute(httpost);
	    		LOG.i("sendCrashMail post done");
	    		
	    		// Clearing the flag here means a failure while reading the reply is not retried,
	    		// because the server has already accepted the POST.
	    		entity = response.getEntity();
	    		
	    		// the server was reached, no internal retry
	    		primarySendWasInternal = false;
	    		
	    		if (entity == null)
	    		{
	    			LOG.i("ErrorsSender: response is null");
	    		}
	    		else
	    		{
	    			LOG.i("response.getStatusLine: " + String.valueOf(response.getStatusLine()));
	    			
		            InputStream is = entity.getContent();
		            
		            InputStreamReader in = new InputStreamReader(is);
		            
		            br = new BufferedReader(in);
		            
		            String line;
		            
		            while ((line = br.readLine()) != null)
		            {
		            	LOG.i("ErrorsSender: ", line);
		            }
		            
		            is.close();
	    		}
	    		
	    		res = true;
			}
	    }
		catch (Exception e)
		{
    		// The config can be null, in which case the failure time is not recorded.
    		IErrorReportsConfig errCfg = ErrorReportsMngr.getErrorConfig();
    		
    		if(null != errCfg)
    		{
    			long tmpCrashTry = System.currentTimeMillis();
    			errCfg.setLastUnSeccessfullCrashTry(tmpCrashTry);
    		} 

    		LOG.w(Log.getStackTraceString(e));
		}
	    finally
	    {
	    	if (null != br)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
	        		ErrorReportsMngr.developerForcedError(e, "ErrorsSender.sendCrashMail: br not close, leak");
				}
			}
	    	
    		if (null != httpclient)
    		{
    			// A new client is made on each call, so it is shut down here on every path.
    			httpclient.getConnectionManager().shutdown();
    		}
	    }
	    
	    if(primarySendWasInternal)
	    {
	    	// The retry cannot recurse further: the internal address equals itself, so the flag
	    	// stays false. Example: serverLink is another host and the GET returns 500, so the
	    	// flag is still true and this call repeats the send to the internal server.
	    	res = sendCrashMail(System.getProperty(INTERNAL_MAIL_URL_PROPERTY, WEFI_INTERNAL_MAIL_URL), mailingList, wefiVer, msgBody, rep);
	    }
	  	
		return res;
	}
}
