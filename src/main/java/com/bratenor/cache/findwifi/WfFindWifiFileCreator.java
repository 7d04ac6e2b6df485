/*
 * Builds a SQLite file holding the Wi-Fi place records of one tile. OpenAndClean deletes any
 * existing file at the path, creates the globals and place tables with auto-commit on, then turns
 * auto-commit off. AddRecord only queues INSERT text on the shared statement's batch, and nothing
 * reaches the file until Close runs. Close executes the batch, inserts one globals row (version,
 * pid, time), commits by restoring auto-commit and releases the connection. Values are written
 * straight into the SQL text through the quoting helpers at the end of the class.
 */
package com.bratenor.cache.findwifi;

import com.bratenor.lang.WfUnknownItf;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Used to write records of one tile. 
 * The file is deleted and recreated. 
 *
 */
public class WfFindWifiFileCreator implements WfUnknownItf
{
	private int mPid;
	private String mFilePath;
	private Connection mConn;
	private Statement mStatement;
	private long mTimestamp;
	private boolean mRecordAdded;
	
	private WfFindWifiFileCreator(int pid,String filePath)
	{
		mRecordAdded = false;
		mPid = pid;
		mFilePath = filePath;
	}
	
	public static WfFindWifiFileCreator Create(int pid,String filePath)
	{
		WfFindWifiFileCreator self = new WfFindWifiFileCreator(pid,filePath);
		return self;
	}
	
	public void OpenAndClean() throws IOException, ClassNotFoundException, SQLException
	{
		// Only one open at a time per instance; CloseResources nulls mConn, so the same object can
		// be reopened after Close.
		if (mConn != null)
		{
			throw new IllegalStateException("Already open");
		}
		// Resetting to the zero sentinel makes GetTimestamp throw until the next Close succeeds.
		mTimestamp = 0L;
		File file = new File(mFilePath);
		if (file.exists())
		{
			if (!file.isFile())
			{
				throw new IOException("WfFindWifiFileCreator: " + file.getAbsolutePath() + " exists but not a file");
			}
			// A directory at the path is rejected above instead of being deleted here.
			boolean deleted = file.delete();
			if (!deleted)
			{
				throw new IOException("WfFindWifiFileCreator: Failed to delete " + file.getAbsolutePath());
			}
		}
		// Loads the SQLite JDBC driver so DriverManager can resolve the URL; connecting creates
		// the new empty file.
		Class.forName("org.sqlite.JDBC");
		mConn = DriverManager.getConnection("jdbc:sqlite:" + mFilePath);
		boolean success = false;
		try
		{
			mStatement = mConn.createStatement();
			// CreateGlobalsTable turns auto-commit on, so both CREATE TABLE statements are
			// committed at once; records added later then build up in one transaction.
			CreateTables();
			// set auto-commit to false
			mConn.setAutoCommit(false);
			success = true;
		}
		finally
		{
			// On any failure the statement and connection are released and mConn is nulled, so
			// OpenAndClean can be retried.
			if (!success)
			{
				CloseResources(); 
			}
		}
		mRecordAdded = false;
	}
	
	/**
	 * Commits the pending records and globals, then closes the file.
	 * Resources are released even if the commit fails.
	 * 
	 * @throws SQLException if the commit fails
	 */
	public void Close() throws SQLException
	{
		try
		{
			Commit();
		}
		finally
		{
			CloseResources();
		}
	}
	
	private void Commit() throws SQLException
	{
		if (mRecordAdded)
		{
			// Sends every INSERT queued by AddRecord in one batch call.
			mStatement.executeBatch();
			mRecordAdded = false;
		}
		long timestamp = System.currentTimeMillis();
		UpdateGlobals(timestamp);
		// Under JDBC, switching auto-commit back on commits the open transaction, so the records
		// and the globals row are stored together.
		mConn.setAutoCommit(true);
		// Set only after the commit succeeded, so a non-zero GetTimestamp means the file is
		// complete.
		mTimestamp = timestamp;
	}
	
	/**
	 * Close errors are printed and swallowed, and both fields are nulled, so a second call does
	 * nothing.
	 */
	private void CloseResources()
	{
		if (mStatement != null)
		{
			try
			{
				mStatement.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			mStatement = null;
		}
		if (mConn != null)
		{
			try
			{
				mConn.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			mConn = null;
		}
	}
	
	/**
	 * DB file must be opened before this call is made 
	 * 
	 * @param record
	 * @throws SQLException if the record cannot be added to the batch
	 */
	public void AddRecord(WfWifiPlaceRecord record) throws SQLException
	{
		if (record == null)
		{
			throw new NullPointerException("WfFindWifiFileCreator: record is null");
		}
		String sql = BuildInsertRecordSql(record);
		mStatement.addBatch(sql);
		mRecordAdded = true;
	}
	
	public long GetTimestamp()
	{
		if (mTimestamp == 0L)
		{
			throw new IllegalStateException("WfFindWifiFileCreator: Timestamp not available until file is created and closed");
		}
		return mTimestamp;
	}
	
	//
	// Helper types and functions 
	//
	private void CreateTables() throws SQLException
	{
		CreateGlobalsTable();
		CreatePlaceTable();
	}
	
	private void CreateGlobalsTable() throws SQLException
	{
		mConn.setAutoCommit(true);
		String sql = "CREATE TABLE globals (db_ver INTEGER NOT NULL,pid INTEGER NOT NULL,timestamp INTEGER NOT NULL);";
		mStatement.executeUpdate(sql);
	}
	
	private void UpdateGlobals(long timestamp) throws SQLException
	{
		// Schema version is fixed at 1; one row is added per Close.
		String sql = "INSERT INTO globals (db_ver,pid,timestamp) VALUES (1," + mPid + "," + timestamp + ");";
		mStatement.executeUpdate(sql);
	}
	
	/**
	 * Creates the place table  
	 * 
	 * @throws SQLException
	 */
	private void  CreatePlaceTable() throws SQLException
	{
		// The id column is an INTEGER PRIMARY KEY, so SQLite assigns it; BuildInsertRecordSql
		// leaves it out of the INSERT.
		String sql = "CREATE TABLE place( " + 
			WfFindWifiCommon.IdColumn("place") + " INTEGER PRIMARY KEY" + 
			",ssid TEXT NOT NULL" + 
			",enc INTEGER NOT NULL" +
			",category INTEGER NOT NULL" +
			",captive INTEGER NOT NULL" + 
			",name TEXT" + 
			",lat REAL NOT NULL" + 
			",lon REAL NOT NULL" +
			",loctype INTEGER NOT NULL" +
			",country TEXT NOT NULL" +
			",state TEXT" +
			",city TEXT NOT NULL" +
			",street TEXT" +
			",zipcode TEXT" +
			");";
		mStatement.executeUpdate(sql);
	}
	
	private String BuildInsertRecordSql(WfWifiPlaceRecord record) throws SQLException
	{
		// SSID, country and city must be non-empty, and name, street and zip may be NULL. State
		// depends on the country, and the enum fields are stored through FromEnumToInt.
		String ssid = MandatoryValue("SSID", record.GetSsid());
		WfVenueRecord venue = record.GetVenue();
		if (venue == null)
		{
			throw new IllegalArgumentException("Venue is null");
		}
		int encMode = record.GetEncMode().FromEnumToInt();
		int category = record.GetCategory().FromEnumToInt();
		int captive = record.GetIsCaptive() ? 1 : 0;
		String name = SqlStringValue(venue.GetName());
		double latitude = venue.GetLatitude();
		double longitude = venue.GetLongitude();
		int locationType = venue.GetLocationType().FromEnumToInt();
		String country = MandatoryValue("Country",VenueCountry(venue));
		String city = MandatoryValue("City", venue.GetCity());
		String street = SqlStringValue(venue.GetStreet());
		String zipcode = SqlStringValue(venue.GetZipCode());
		String state = GetState(venue);
		String sql = "INSERT INTO place (ssid,enc,category,captive,name,lat,lon,loctype,country,state,city,street,zipcode) VALUES " + 
			"(" + ssid + 
			"," + encMode + "," + category + "," + captive +
			"," + name +
			"," + latitude + "," + longitude +
			"," + locationType + "," + country + "," + state + "," + city + 
			"," + street + "," + zipcode +
			");";
		return sql;
	}

	private String GetState(WfVenueRecord venue)
	{
		// The country is normalised first, so a venue with "USA" is checked as "US".
		String country = VenueCountry(venue);
		String state = venue.GetState();
		String stateQuoted;
		if (WfFindWifiCommon.CountryRequiresState(country))
		{
			String what = "state (for country " + country + ")";
			stateQuoted = MandatoryValue(what,state);
		}
		else
		{
			stateQuoted = SqlStringValue(state);
		}
		return stateQuoted;
	}

	/**
	 * Both null and empty throw IllegalArgumentException naming the field; otherwise returns the
	 * quoted SQL literal.
	 */
	private static String MandatoryValue(String name,String value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException(name + " is null or empty");
		}
		if (value.length() == 0)
		{
			throw new IllegalArgumentException(name + " is null or empty");
		}
		return SqlStringValue(value);
	}
	
	/**
	 * Example: O'Hare becomes 'O''Hare' with quotes doubled, and null becomes the bare NULL
	 * keyword.
	 */
	private static String SqlStringValue(String s)
	{
		String valueStr;
		if (s == null)
		{
			valueStr = "NULL";
		}
		else
		{
			valueStr = "'" + 
				RemoveTerminatingNulls(s).replace("'","''") + 
				"'";
		}
		return valueStr;
	}
	
	private static String RemoveTerminatingNulls(String s)
	{
		// Cuts at the first NUL anywhere, not only at the end: "ab\0cd" becomes "ab".
		int nullPos = s.indexOf('\0');
		String chopped;
		if (nullPos >= 0)
		{
			chopped = s.substring(0, nullPos);
		}
		else
		{
			chopped = s;
		}
		return chopped;
	}
	
	/**
	 * Match is case-insensitive, so "usa" also becomes "US"; any other value is returned
	 * unchanged.
	 */
	private static String VenueCountry(WfVenueRecord venue)
	{
		String country = venue.GetCountry();
		String countryIso;
		if (country == null)
		{
			countryIso = null;
		}
		else if (country.equalsIgnoreCase("USA"))
		{
			countryIso = "US";
		}
		else
		{
			countryIso = country;
		}
		return countryIso;
	}
}
