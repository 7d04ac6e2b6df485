/*
 * Queries the Foursquare venue search for a latitude and longitude and turns the JSON reply into
 * Venue objects. getVenuesFromFoursquare builds the request URI into m_uri and runs one GET with
 * 30-second timeouts and redirects disabled. It passes the first line of a 200 reply to
 * parseVenuesJsonArray. That method picks the group of type "nearby" through getGroupType and
 * builds each item with parseVenue, which reads location and category fields through getParam.
 * Failures are logged or printed and yield null rather than an exception.
 */
package com.bratenor.infra.foursquare;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.Venue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a class that queries foursquare for venues and parses the JSON received
 */
public class FoursquareQuery 
{
    
	// Consts
	//-------------
	/** How Long to wait - in milliseconds **/
	private static final int TIMEOUT = 30000;
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.FOURSQUARE);
	/**
	 * Sent as the client_id query parameter, with SECRET as client_secret; both are left out of
	 * the debug log.
	 */
	private static final String KEY = "YOUR_FOURSQUARE_CLIENT_ID";
	private static final String SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";
	/**
	 * One value serves as the connection-pool wait, connect and socket read timeouts, 30000 ms by
	 * default.
	 */
	private int m_timeout = TIMEOUT;
	/**
	 * Reassigned on each query only when the URI parses, so it holds the last built URI between
	 * calls.
	 */
	private URI m_uri;
	
	/**
	 * get a JSON object that represent a group of venues, and return a list of those venues 
	 * @param venuesArray
	 */
	private ArrayList<Venue> parseVenuesJsonArray(String venuesArray)
	{
		JSONObject json;
		// Stays null if the reply has no "nearby" group or the top-level parse fails. A "nearby"
		// group with zero items gives an empty list.
		ArrayList<Venue> venues = null;

		try 
		{
			// retrieve all places in group nearby
			json = new JSONObject(venuesArray);
			// A missing "response" or "groups" key throws here and the method returns null. An
			// exception after the list is created returns the venues added so far.
			JSONArray jsonGroupsArr = json.getJSONObject("response").getJSONArray("groups");
			JSONObject venuesInGroups = this.getGroupType(jsonGroupsArr,"nearby");
			
			if (null != venuesInGroups) 
			{
				JSONArray venuesInGroupField = venuesInGroups.getJSONArray("items");
				int numOfRes = venuesInGroupField.length();
				venues = new ArrayList<Venue>(numOfRes)	;
				
				// loop all venues
				for (int i = 0 ; i < numOfRes ; i++)
				{
				   JSONObject venueJSON = venuesInGroupField.getJSONObject(i);
				   Venue venue = parseVenue(venueJSON);
				   venues.add(venue);
				}
			}
			else
			{
				LOG.w("Foursquare did not return spots in group _nearby_");
			}
				
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return venues;		
	}
	
	/**
	 * Search for a JSON object that match the group type
	 * @param jsonGroupsArr
	 * @param type
	 */
	private JSONObject getGroupType(JSONArray jsonGroupsArr, String type) throws JSONException
	{
		JSONObject jsonVenuesInGroups = null;
		for (int i = 0; i< jsonGroupsArr.length(); i++)
		{
			// Returns the first group whose type matches; each non-match resets the result to
			// null, so no match returns null. A group without "type" throws and ends the whole
			// parse.
			jsonVenuesInGroups = jsonGroupsArr.getJSONObject(i);
			String groupType= jsonVenuesInGroups.getString("type");
			if(type.equals(groupType))
			{
				break;
			}
			jsonVenuesInGroups = null;
		}		
		return jsonVenuesInGroups;
	}
	
	/**
	 * Parse a venue JSON
	 * @param venueJSON
	 */
	private Venue parseVenue(JSONObject venueJSON)
	{
		// A Venue is returned even on failure. If "location" or "categories" is missing it throws
		// before any setter, leaving the Venue empty.
		Venue venue = new Venue();
		try
		{
			JSONObject jsnLocation = venueJSON.getJSONObject("location");
			JSONArray jsnCategories = venueJSON.getJSONArray("categories");
			
			venue.setJsnItem(venueJSON.toString());
			venue.setId(venueJSON.getString("id"));
			venue.setName(venueJSON.getString("name"));
			venue.setVerified(venueJSON.getString("verified"));
			
			// Get the fields from locations field.
			String address = getParam(jsnLocation, "address");
			// getParam turns missing or null fields into "", so an item lacking, say, postalCode
			// still gets its location set.
			String city = getParam(jsnLocation, "city");
			String distance = getParam(jsnLocation, "distance");
			String lat = getParam(jsnLocation, "lat");
			String lng = getParam(jsnLocation, "lng");
			String postalCode = getParam(jsnLocation, "postalCode");
			String state = getParam(jsnLocation, "state");
			venue.setLocation(address, city, state, postalCode, lat, lng, distance);
			
			// Set all the categories that the venue belongs to
			for (int i = 0; i<jsnCategories.length(); i++)
			{
				JSONObject jsnCategory = jsnCategories.getJSONObject(i);
				String id = getParam(jsnCategory, "id");				
				String name = getParam(jsnCategory, "name");
				String icon = getParam(jsnCategory, "icon");
				String primary = getParam(jsnCategory, "primary");
				venue.addCategory(id, name, icon, primary);
				
			}
				
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		LOG.i(venue.toString());
		LOG.i("\r\n");
		return venue;
	}
	
	/**
	 * Get the value for the specific parameter. Return empty string if field not found.
	 * @param jsnObj the object JSN object that holds the parameter
	 * @param paramName the parameter name
	 * @return the parameter value
	 */
	private String getParam(JSONObject jsnObj, String paramName)
	{
		String retVal = "";
		// isNull is true both for an absent key and for a JSON null, and either yields "". A
		// getString failure is also swallowed and yields "".
		if (jsnObj.isNull(paramName) == false)
		{
			try 
			{
				retVal = jsnObj.getString(paramName);
			} 
			catch (JSONException e) 
			{
			}
		}
		return retVal;
	}
	
	public List<Venue> getVenuesFromFoursquare(String latitude, String longitude)
	{
		List<Venue> venues = null; 
		BufferedReader br = null;
		
		LOG.i("Get venues: Lat=", latitude, " Long=", longitude);
		
		try 
		{
			// Coordinates are inserted as given: "40.7" and "-74.0" give ll=40.7,-74.0.
			m_uri = new URI(
					("https://api.foursquare.com/v2/venues/search?ll=" + latitude + "," + longitude +
	                "&client_id=" + KEY + "&client_secret=" + SECRET));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		// the client credentials are left out of the log
		LOG.d("Foursquare query url: ", "https://api.foursquare.com/v2/venues/search?ll=" + latitude + "," + longitude);
		
		HttpGet httpGet = new HttpGet(m_uri);						
				
		HttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParams, m_timeout);
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpConnectionParams.setConnectionTimeout(httpParams, m_timeout);
		HttpConnectionParams.setSoTimeout(httpParams, m_timeout);
		// With redirects off, a 3xx reply is not 200, so the method returns null.
		HttpClientParams.setRedirecting(httpParams, false);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		
		try 
		{
            HttpResponse response = httpClient.execute(httpGet);
            
            if(response.getStatusLine().getStatusCode() == 200)
            {
                HttpEntity httpEntity = response.getEntity();

                if (httpEntity != null)
                {
                    DataInputStream is = new DataInputStream(httpEntity.getContent());
                    
					br = new BufferedReader(new InputStreamReader(is));
					
					// Only the first line is parsed, so the JSON must arrive on one line; a body
					// split across lines fails to parse and yields null.
					String fromToday= br.readLine();
					LOG.d("foursquare response: " , fromToday);
					venues = parseVenuesJsonArray(fromToday);
                }                                                           
            }                         
		}
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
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
	        		ErrorReportsMngr.developerForcedError(e, "FoursquareQuery.getVenuesFromFoursquare: br not close, leak");

				}
			}
			// A new client is made on each call, so it is shut down here on every path.
			httpClient.getConnectionManager().shutdown();
		}

		// Null after a non-200 status, an empty entity, an I/O failure or a failed parse.
		return venues;
	}
}
