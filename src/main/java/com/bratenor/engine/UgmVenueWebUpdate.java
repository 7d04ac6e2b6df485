/*
 * Reports a user's tag of the currently active access point to a remote server and applies the
 * answer locally. onRun gathers the network, location and id values from the shared extended state
 * and passes them to postData, which sends a form-encoded POST and starts a watchdog timer. The
 * response handler, the exception handler and the timer each call markFinished first, so only the
 * first of them reaches onHttpExcecuteFinished. That method stores the category and affinity when
 * both are given, then notifies the connection switcher on the engine core pool.
 */
package com.bratenor.engine;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.WeFiThreadPool;
import com.bratenor.infra.WeFiTimerTask;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.Venue;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiUgmDomain;
import com.bratenor.types.hes.TCategory;
import com.bratenor.xcpt.WfException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UgmVenueWebUpdate extends WeFiRunnable {

	/**
	 * Sent unencoded as the "id" form field of every request.
	 */
	private static final String UGM_SERVICE_ID = "98";
	/**
	 * Appended to the social server URL from the settings to form the POST target.
	 */
	private static final String SERVER_UGM_PATH 	= "/ctlClient/index.php";
	// Members -------------------------------------------------------------------
	private static LoggerWrapper LOG 		= LoggerWrapper.getLogger(LogSection.Engine);	
	
	private ConnectionSwitcher m_cnctSwtchr;
	private WeFiUgmDomain m_ugmDomain;
	private int m_ugmType;
	private Venue m_venue;
	/**
	 * Written only in onHttpExcecuteFinished and read later by the runnable submitted there, on
	 * another thread.
	 */
	private boolean m_tagSuccessfully;
	private WeFiExtendedState m_state;
	private WeFiEngineContext m_engnCtx;
	/**
	 * Acts as the completion flag claimed through markFinished: false until the response, an error
	 * or the timer claims completion, then true.
	 */
	private boolean m_httpTimeout;

	// Constructor -------------------------------------------------------------------
	public UgmVenueWebUpdate(WeFiEngineContext engnCtx, ConnectionSwitcher cnctSwtchr, WeFiExtendedState state, WeFiUgmDomain ugmDomain, int ugmType, Venue venue) {
		super(null,"UgmVenueWebUpdate");
		m_ugmDomain = ugmDomain;
		m_ugmType = ugmType;
		m_venue = venue;
		m_cnctSwtchr = cnctSwtchr;
		m_state = state;
		m_engnCtx = engnCtx;
		m_httpTimeout = false;
	}

	@Override
	public void onRun() throws Exception {

		LOG.d("UgmVenueWebUpdate.onRun");
		
		// When state is missing, nothing is sent and the error is reported; the connection
		// switcher is not told that an update finished.
		if(m_state == null){
			ErrorReportsMngr.developerForcedError(new Exception("state is null"), 
					"m_ugmDomain=", m_ugmDomain, "m_ugmType=", m_ugmType, "m_venue=", m_venue, "m_httpTimeout=", m_httpTimeout,
					"\nm_state=", m_state, "\nm_engnCtx=", m_engnCtx);
			return;
		}
		
		WeFiAPInfo activeAp = m_state.getActiveAP();
		
		if(activeAp == null){
			ErrorReportsMngr.developerForcedError(new Exception("active AP is null"), 
					"m_ugmDomain=", m_ugmDomain, "m_ugmType=", m_ugmType, "m_venue=", m_venue, "m_httpTimeout=", m_httpTimeout,
					"\nm_state=", m_state, "\nm_engnCtx=", m_engnCtx);
			return;
		}

		String ssid = activeAp.getSSID();
		String bssid = activeAp.getBSSIDAsString();
		WeFiLocation clientLocation = m_state.getWeFiLocation();
		
		// These stay null when no location is known and are still added to the form as null
		// values.
		String lat = null;
		String lng = null;
		
		if (clientLocation != null){
			lat = String.valueOf(clientLocation.getLatitude());
			lng = String.valueOf(clientLocation.getLongitude());
		}
		
		String cnr = String.valueOf(activeAp.getWeFiApId());
		String cnc = String.valueOf(m_state.getWeFiDeviceId());
		String cnu = String.valueOf(m_state.getUserId());
		String domain = m_ugmDomain.getValue();
		String type = String.valueOf(m_ugmType);
		String venue;

		// A missing venue and a venue whose JSON item is null both become an empty string, which
		// postData then URL-encodes.
		if (m_venue != null){
			venue = m_venue.getJsnItem();
		}else{
			venue = "";
		}

		if (venue == null){
			LOG.w("UGM venue undefined, set as unknown");
			venue = "";
		}

		postData( ssid, bssid, lat, lng, cnr, cnc,  cnu, domain, type, venue);
	}
	
	// ---------------------------------------------------------------------------------
	public void postData(String ssid, String bssid, String lat, String lng, String cnr, String cnc, String cnu, String domain, String type, String venue) {
		LOG.i("Sending UGM web update: ssid=", ssid, ", bssid=", bssid, ", lat=", lat, ", lng", lng, ", cnr=", cnr, ", cnc=", cnc, ", cnu=", cnu, ", ugm-domain=", domain, ", ugm-type=", type, ", venue=", venue);

		String url = getUgmServerPath();
		LOG.i("url=", url);
		
		// The timer captures this initial value, so timeout reports always show "Unknown"; errors
		// thrown before the Status header is read show it too.
		String statusValue = "Unknown";
		DefaultHttpClient httpclient = null;
		
		try {
			
			HttpPost httppost = new HttpPost(url);
			List<NameValuePair> fields = new ArrayList<NameValuePair>(16);

			addField(fields,"id"				, UGM_SERVICE_ID ,false);
			addField(fields,"bssid"				, bssid,false);
			addField(fields,"lat"				, lat,false);
			addField(fields,"lng"				, lng,false);
			addField(fields,"cnr"				, cnr,false);
			addField(fields,"cnc"				, cnc,false);
			addField(fields,"cnu"				, cnu,false);
			addField(fields,"domain"			, domain,false);
			addField(fields,"ugm_type"			, type,false);
			// Only the venue is pre-encoded as UTF-8 before the entity applies form encoding to
			// every field.
			addField(fields,"foursquare_venue"	, venue,true);
			
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(fields);

            httppost.setEntity(entity);
            
            HttpParams httpParameters = new BasicHttpParams();
            
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            int timeoutConnection = 15000; // 15 sec
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            
            // Set the default socket timeout (SO_TIMEOUT) 
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 15000; // 15 sec
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            
			// use timeouts httpClient
			httpclient = new DefaultHttpClient( httpParameters );
			
			// Reset right before the timer starts, so an earlier completion on this object does
			// not block this request.
			m_httpTimeout = false;
			
            // 15000 * 2 = 30000 ms; the watchdog claims completion then if nothing has claimed it
            // earlier, separately from the client's own timeouts.
            long httpTimeout = timeoutConnection*2;
            
            startTimer(httpTimeout, url, statusValue);
            
            // Blocks this thread; if the timer has already claimed completion, the markFinished
            // calls below return false and this result is dropped.
            HttpResponse response = httpclient.execute(httppost);
			
            statusValue = getStatus(response);
            LOG.d("UgmVenueWebUpdate.postData : Server status = ", statusValue);
            
            // The header is compared as an exact string, so any other value, even the same JSON
            // spaced differently, finishes with nulls.
            if ( statusValue.equals("{\"0\":\"success\"}") ) {
            	
            	// Parsed before the domain branch, so a missing or non-numeric Content-Length ends
            	// in the catch even for HOME and OFFICE, which never read the body.
            	int contentLength = getContentLength(response);

            	TCategory newCategory;
        		WeFiApAffinity affinity;
            	
            	// Only PUBLIC reads a category from the body; HOME and OFFICE get fixed
            	// affinities, and every other domain gets APA_NONE, all three with CTG_NONE.
            	if(m_ugmDomain == WeFiUgmDomain.PUBLIC){

            		newCategory = getNewCategory(response.getEntity().getContent(), contentLength);
        			affinity = WeFiApAffinity.APA_NONE;
        			
            	}else if(m_ugmDomain == WeFiUgmDomain.HOME){
            		
        			affinity = WeFiApAffinity.APA_HOME_OR_FRIEND; 
            		newCategory = TCategory.CTG_NONE;
            		
            	}else if(m_ugmDomain == WeFiUgmDomain.OFFICE){
            		
            		affinity = WeFiApAffinity.APA_WORKPLACE;
            		newCategory = TCategory.CTG_NONE;
            		
				}else {
	        		affinity = WeFiApAffinity.APA_NONE;
					newCategory = TCategory.CTG_NONE;
				}
            	
        		if( markFinished() ){
        			
        			LOG.d("UgmVenueWebUpdate.postData : category = ", newCategory, " affinity=", affinity, ", ap=", m_state.getActiveAP());
        			onHttpExcecuteFinished(newCategory, affinity);
        		}
        		
        		
        	} else if( markFinished() ){
    			onHttpExcecuteFinished(null, null);
    		}
        	
		} catch (Throwable t) {
			if( markFinished() ){
				ErrorReportsMngr.developerForcedError(t, "HttpPost.url=", url, ", status = ", statusValue);
    			onHttpExcecuteFinished(null, null);
			}
        } finally {
			// Runs on every path, including after the timer fired, so the connections of a late
			// response are also released.
			if( httpclient != null ){
				httpclient.getConnectionManager().shutdown();
			}
        }
		
	}

	/**
	 * Schedules a one-shot task that fires after duration milliseconds; the url and status are
	 * captured when the timer is created.
	 */
	private void startTimer(long duration, final String url, final String statusValue) {
		WeFiTimerTask timerRnbl = new WeFiTimerTask("UGMThread") {
			
			@Override
			public void onTimerRun() {
				if( markFinished() ){
					ErrorReportsMngr.developerForcedError(new TimeoutException("UgmVenueWebUpdate.postData: httpclient.execute taking too long"), "HttpPost.url=", url, ", status = ", statusValue);
					onHttpExcecuteFinished(null, null);
				}
			}
		};
		
		WeFiThreadPool.scheduleOneTimeTask(timerRnbl, duration);
	}

	/**
	 * Reached at most once per request because each caller passes markFinished first. A non-null
	 * pair is written to the active AP as read again from the state at this point.
	 */
	private void onHttpExcecuteFinished(TCategory newCategory, WeFiApAffinity affinity) {
		
		m_httpTimeout = true;
		m_tagSuccessfully = false;
		
		// Both null means a failed, rejected or timed-out request, and m_tagSuccessfully stays
		// false.
		if (newCategory != null && affinity != null){
			m_tagSuccessfully = true;
			
			WeANDSFApCategories newCat = CrossConversion.fromTCategory(newCategory);
			m_engnCtx.apMan().setUgmCategory(m_state.getActiveAP(), newCat);
			m_cnctSwtchr.setAffinity(m_state.getActiveAP(), affinity);
		}
		
		// The switcher callback runs on the ENGINE_CORE pool and reads m_tagSuccessfully when it
		// runs there.
		WeFiRunnable ugmFinishedRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, "ugmFinishedRnbl") {
			
			@Override
			public void onRun() throws Exception {
				m_cnctSwtchr.onUGMUpdateFinished( m_tagSuccessfully );
				
			}
		};
		
		ugmFinishedRnbl.submitOnThreadPool();
	}

	/**
	 * Synchronized so that the HTTP thread and the timer thread cannot both get true. For example,
	 * if the timer fires at 30 s it gets true, and a response arriving at 31 s gets false and is
	 * discarded.
	 */
	private synchronized boolean markFinished() {
		if( m_httpTimeout ){
			return false;
		}
		m_httpTimeout = true;
		return true;
	}

	private String getStatus(HttpResponse response) throws Exception {
		return getHeader( response, "Status" );
	}
	
	private int getContentLength(HttpResponse response) throws Exception {
		String value = getHeader( response, "Content-Length" );

		return Integer.parseInt( value );
	}
	
	// ---------------------------------------------------------------------------------
	private String getHeader(HttpResponse response, String name) throws Exception {
		
		// Exactly one occurrence is accepted; none or several throw, and postData's catch then
		// ends the request with nulls.
		Header[] headers = response.getHeaders(name);
		int	len = headers.length;
        if ( len == 0 )
        	throw new Exception( name + "header is missing"  );
        
        if ( len > 1 )
        	throw new Exception( name + "header appears more than once"  );
        
        Header header = headers [0];
        
        String value = header.getValue();
        
        return value;
	}
	
	// ---------------------------------------------------------------------------------
	private TCategory getNewCategory(InputStream is, int contentLength) throws IOException, JSONException 
	{		
		InputStreamReader responseBody = null;
		BufferedReader br = null;
		
		TCategory category = TCategory.CTG_NONE;
		String body = "";

		try	{

			responseBody = new InputStreamReader(is);
			br = new BufferedReader(responseBody);
			
			// Checked before reading; the InvalidParameterException is not caught here and reaches
			// postData's catch.
			if ( contentLength <= 0 )
				throw new InvalidParameterException("UGM response: Body is missing or illegal. contentLength=" + contentLength);
			
			StringBuilder bodyBuilder = new StringBuilder();
			// The buffer is capped at 4096 chars. For example, a length of 10000 is read in chunks
			// of 4096, 4096 and 1808.
			char[] bodyChars = new char[Math.min(contentLength, 4096)];
			int remaining = contentLength;
			int numOfReadChars;
			
			// Stops when the declared length is consumed or when read returns 0 or -1 at end of
			// stream.
			while ( remaining > 0 && (numOfReadChars = br.read( bodyChars , 0, Math.min(bodyChars.length, remaining) )) > 0 ) {
				bodyBuilder.append( bodyChars , 0 , numOfReadChars );
				remaining -= numOfReadChars;
			}

			// True when the stream ended before any character arrived.
			if ( bodyBuilder.length() <= 0 )
				throw new InvalidParameterException("UGM response: Body is missing or illegal. contentLength=" + contentLength);
	
			body = bodyBuilder.toString();
			JSONObject jObject = new JSONObject(body);
			// Throws JSONException when the key is missing or is not an integer.
			int catValue = jObject.getInt("publicCategory");
			category = TCategory.FromIntToEnum(catValue);
			
		} catch (WfException e1) {
			LOG.w("getNewCategory: Got unknown category code. err = "+e1.toString());
			category =  TCategory.CTG_OTHER;
		}
		catch (JSONException e) {			
			LOG.w("getNewCategory: Couldn't convert the String to int. err = "+e.toString());	
			LOG.d("JSON object String body used = ", body);
			category =  TCategory.CTG_OTHER;
		} finally {
			// Closing the BufferedReader also closes the wrapped reader and the response stream
			// beneath it.
			if( br != null ){
				try {
					br.close();
				} catch (IOException e) {
					ErrorReportsMngr.developerForcedError(e, "UgmVenueWebUpdate.getNewCategory: br not close, leak");
				}
			}
		}

		return category;
	}

	private String getUgmServerPath() {
		String server = SingleServiceContext.getInstance().cmds().getSettingChanger().getSocialServerUrl();
		String url = server + SERVER_UGM_PATH;
		return url;
	}

	// ---------------------------------------------------------------------------------
	private static void addField(List<NameValuePair> lst,String name, String value, boolean encodeValue) throws UnsupportedEncodingException {
		// Values that are not encoded here go into the pair as they are, null included.
		value = encodeValue ? encode(value) : value;
		lst.add(new BasicNameValuePair(name, value));
	}

	// ---------------------------------------------------------------------------------
    private static String encode(String value) throws UnsupportedEncodingException{
		String encoded;
		encoded = URLEncoder.encode(value,"UTF-8");

		return encoded;
	}
}
