/*
 * Answers Wi-Fi place searches against one SQLite database file, and tracks whether that file has
 * been marked as handled. The two factories build a reader; for a server file, construction reads
 * the file's modification time, checks a sibling ".handled" file, and loads the single row of the
 * globals table. SearchRecords opens the database read-only for each call, validates the search,
 * builds the column list, WHERE, ORDER BY and LIMIT strings, and converts each result row into a
 * WfWifiPlaceRecord. MarkHandled writes an extra globals row and drops the place table, so later
 * loads and queries see the file as handled. No connection is kept between calls, which is why
 * Open and Close do nothing.
 */
package com.bratenor.cache.findwifi;

import com.bratenor.cache.WeFiComCacheUtils;
import com.bratenor.cache.WfCacheFileItf;
import com.bratenor.file.FileMgrItf;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.sqlite.WfSqliteCursorItf;
import com.bratenor.sqlite.WfSqliteDbItf;
import com.bratenor.sqlite.WfSqliteFactoryItf;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.sqlite.WfSqliteValue;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfEarthUtils;
import com.bratenor.types.loc.WfVicinity;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;
import java.util.HashMap;

public class WfFindWifiFileReader implements WfCacheFileItf
{	
	/**
	 * Plain cast with no check of its own; passing another WfCacheFileItf implementation fails
	 * with a ClassCastException.
	 */
	public static WfFindWifiFileReader UpCast(WfCacheFileItf itf)
	{
		WfFindWifiFileReader file = (WfFindWifiFileReader) itf;
		return file;
	}
	
	/**
	 * Builds a server-file reader that loads its globals during construction. A load failure is
	 * not thrown; it is logged and shows up through HasError.
	 */
	public static WfFindWifiFileReader CreateLoadAndClose(FileMgrItf fileMgr,
			String fullPath)
	{
		WfFindWifiFileReader self =  new WfFindWifiFileReader(fullPath, true);
		self.Construct(fileMgr); 
		return self;
	}
	
	/**
	 * Construct skips all loading for non-server files, so the null file manager is never used,
	 * and pid, timestamps and db version stay zero.
	 */
	public static WfFindWifiFileReader CreateSimpleReader(String fullPath)
	{
		WfFindWifiFileReader self = new WfFindWifiFileReader(fullPath, false);
		FileMgrItf nullFileMgr = null;
		self.Construct(nullFileMgr); // Not a server file - nothing is loaded
		return self;
	}

	/**
	 * Each search opens its own read-only connection and closes it in the finally block, even when
	 * validation or the query throws.
	 */
	public ArrayList<WfWifiPlaceRecord> SearchRecords(WfPlaceSearch search) throws WfFindWifiException, Exception
	{
		ArrayList<WfWifiPlaceRecord> result;
		WfSqliteDbItf db = OpenReadOnly();
		try
		{
			result = DoSearch(db, search);
		}
		finally
		{
			CloseDb(db);
		}
		return result;
	}
	
	/**
	 * The limit is strict, so a radius of exactly 100,000 meters is still short range; a null
	 * search or vicinity counts as not long range.
	 */
	public static boolean IsLongRangeSearch(WfPlaceSearch search)
	{
		boolean res = false;
		if (search != null)
		{
			WfVicinity vicinity = search.GetVicinity();
			if (vicinity != null)
			{
				res = vicinity.GetRadius() > LONG_RANGE_METERS;
			}
		}
		return res;
	}
	
	public boolean IsHandled()
	{
		return this.mHandled;
	}

	/**
	 * The extra globals row inserted here is what LoadGlobals later reads as the handled marker.
	 * If the insert throws, mHandled stays false and the content is kept, so the call can be
	 * retried.
	 */
	public void MarkHandled() throws Exception
	{
		if (!mHandled)
		{
			WfSqliteFactoryItf factory = WfSqliteGlobals.GetFactory();
			WfSqliteDbItf db = factory.OpenOrCreateWriteable(this.mFullPath);
			HashMap<WfStringAdapter, WfSqliteValue> values = HandledRowValues();
			try
			{
				db.Insert("globals", values);
			}
			finally
			{
				Close(db);
			}
			this.mHandled = true;
			// We can get rid of all content of the file,
			// as it is not needed if this is a handled location DB.
			DropAllContent();
		}
	}

	/**
	 * Failures are logged and never thrown, so MarkHandled finishes even if the content cannot be
	 * removed.
	 */
	public void DropAllContent()
	{
		WfSqliteDbItf db = null;
		try
		{
			// Remove content
			WfSqliteFactoryItf factory = WfSqliteGlobals.GetFactory();
			db = factory.OpenOrCreateWriteable(this.mFullPath);
			String sql = DropContentSql();
			db.ExecSql(sql);
			// VACUUM has its own try block so that a compaction failure is logged separately and
			// does not hide the drop that already succeeded.
			try
			{
				db.ExecSql("VACUUM;");
			}
			catch (Exception e)
			{
				WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION,
						module, e,
						": Failed to compact content from " + this.mFullPath);
			}
		}
		catch (Exception e)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION,
					module, e,
					": Failed to delete content from " + this.mFullPath);
		}
		finally
		{
			Close(db);
		}
	}
	
	private static String DropContentSql()
	{
		StringBuilder sb = new StringBuilder("DROP TABLE IF EXISTS ");
		sb.append("place").append(';'); // Entire place table
		return sb.toString();
	}
	
    /**
     * The row is only a marker: all three globals columns get 0, and only its existence as a
     * second row matters.
     */
    private HashMap<WfStringAdapter, WfSqliteValue> HandledRowValues()
    {
    	HashMap<WfStringAdapter, WfSqliteValue> values = new HashMap<WfStringAdapter, WfSqliteValue>(0);
    	
		SetValue(values, "db_ver", 0);
		SetValue(values, "pid", 0);
		SetValue(values, "timestamp", 0);

		return values;
    }
    
	private static void SetValue(HashMap<WfStringAdapter, WfSqliteValue> values, String col, int val)
	{
		WfStringAdapter key = WfStringAdapter.Create(col); 
		WfSqliteValue value = WfSqliteValue.CreateInteger(val);
		values.put(key, value);
	}

	// WfCacheFileItf
	
	@Override
	public String GetFullPath()
	{
		return this.mFullPath;
	}

	@Override
	public long GetModificationTimeOnLocalFileSystem()
	{
		return this.mModificationTimeOnLocalFileSystem;
	}

	@Override
	public int GetFileId()
	{
		return this.mPid;
	}

	@Override
	public String GetRelativeName()
	{
		return WeFiComCacheUtils.GetRelativeName(this.mFullPath);
	}

	@Override
	public long GetServerTimeStamp()
	{
		return this.mServerTimestamp;
	}

	@Override
	public boolean HasError()
	{
		return this.mErrorFlag;
	}
	
	@Override
	public void SetError(boolean isError)
	{
		// Note: this version does not clear the error
		//
		this.mErrorFlag = true;
	}
	
	/**
	 * Connections are opened per operation elsewhere in the class, so there is nothing to open or
	 * keep here.
	 */
	@Override
	public void Open(FileMgrItf fileMgr) throws WfException
	{
	}

	@Override
	public void Close()
	{
	}

	// Internal

	public int GetDbVersion()
	{
		return this.mDbVersion;
	}

	protected WfFindWifiFileReader(String fullPath, boolean isServerFile)
	{
		this.mFullPath = fullPath;
		this.mIsServerFile = isServerFile;
	}

	/**
	 * For a non-server file nothing happens here. For a server file, any Throwable, including a
	 * globals table with no row, is caught, logged and turned into the error flag, so the factory
	 * always returns a reader.
	 */
	private void Construct(FileMgrItf fileMgr)
	{
		if (this.mIsServerFile)
		{
			try
			{
				this.mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC(this.mFullPath);
	
				// A handled indicator file newer than the file marks the file as handled.
				String handledIndictor = HandledIndicator();
				// Example: file modified at 1000 ms and indicator at 2000 ms gives handled; an
				// indicator at 1000 ms or earlier does not.
				long indicatorTime = fileMgr.GetLastModificationTimeInMillisSince1970UTC(handledIndictor);
				if (indicatorTime > this.mModificationTimeOnLocalFileSystem)
				{
					this.mHandled = true;
				}
	
				LoadFile();
			}
			catch (Throwable t)
			{
				WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION,
						module, t, ": Error loading "
								+ WeFiComCacheUtils.GetRelativeName(this.mFullPath));
				SetError(true);
			}
		}
	}

	private void LoadFile() throws Exception
	{
		WfSqliteDbItf db = OpenReadOnly();
		try
		{
			LoadGlobals(db);
		}
		finally
		{
			CloseDb(db);
		}
	}

	/**
	 * Throws before any open is tried when no SQLite factory has been registered globally.
	 */
	private WfSqliteDbItf OpenReadOnly() throws Exception
	{
		WfSqliteFactoryItf sqliteFactory = WfSqliteGlobals.GetFactory();
		if (sqliteFactory == null)
		{
			throw new WfException("SQLite factory not set");
		}
		WfSqliteDbItf db = sqliteFactory.OpenReadOnly(this.mFullPath);
		return db;
	}

	/**
	 * Only the first row supplies the values; any second row, such as the one MarkHandled inserts,
	 * only sets mHandled.
	 */
	private void LoadGlobals(WfSqliteDbItf db) throws Exception
	{
		ArrayList<WfStringAdapter> columns = GlobalTableCols();

		String nullString = WfStringUtils.NullString();
		WfSqliteCursorItf cursor = db.Query("globals", columns, nullString, nullString, nullString);
		try
		{
			// Expect Single Row
			boolean hasOneRow = cursor.MoveToNext();
			if (!hasOneRow)
			{
				throw new WfException("Globals table should contain a single row, but contains none");
			}

			// Indices 0, 1, 2 must follow the column order built in GlobalTableCols.
			int col = 0;
			this.mDbVersion = cursor.GetInt32(col++);
			this.mPid = cursor.GetInt32(col++);
			this.mServerTimestamp = cursor.GetInt64(col++);

			if (cursor.MoveToNext())
			{
				// Additional row
				this.mHandled = true;
			}
		}
		finally
		{
			cursor.Close();
		}
	}

	private ArrayList<WfWifiPlaceRecord> DoSearch(WfSqliteDbItf db, WfPlaceSearch search) throws WfFindWifiException, Exception
	{
		// Validation runs before anything is built, so an inconsistent address never reaches the
		// query.
		ValidateSearch(search);

		String table = "place";
		ArrayList<WfStringAdapter> columns = PlaceTableCols(search);
		String selection = SelectionString(search);
		String orderBy = OrderByString(search);
		String limit = LimitString(search);
		
		// Level 4 guards debug output, so the query text and GetCount are only built or called
		// when debug logging is on.
		if (WfLog.mLevel >= 4)
		{
			WfLog.Debug(module, QueryLog(table, columns, selection, orderBy, limit));
		}
		WfSqliteCursorItf cursor = db.Query(table, columns, selection, orderBy,
				limit);
		if (WfLog.mLevel >= 4)
		{
			WfLog.Debug(module, new StringBuilder("Got ").append(cursor.GetCount()).append(" results from ")
					.append(GetRelativeName()).append(". Converting..."));
		}
		ArrayList<WfWifiPlaceRecord> result;
		try
		{
			result = BuildResultList(cursor, search);
			if (WfLog.mLevel >= 4)
			{
				WfLog.Debug(module, "results converted");
			}
		}
		finally
		{
			cursor.Close();
		}

		return result;
	}
	
	private static String QueryLog(String table, ArrayList<WfStringAdapter> columns, String selection, String orderBy, String limit)
	{
		StringBuilder sb = new StringBuilder("Asking query: ");
		sb.append("table=").append(table);
		sb.append(",cols="); AppendColumns(sb, columns);
		sb.append(",selection=").append(selection);
		sb.append(",orderBy=").append(orderBy);
		sb.append(",limit=").append(limit);
		return sb.toString();
	}
	
	private static void AppendColumns(StringBuilder sb, ArrayList<WfStringAdapter> columns)
	{
		if (columns == null)
		{
			sb.append(WfStringUtils.NullString());
		}
		else
		{
			sb.append('(');
			int size = columns.size();
			for (int i = 0; i < size; ++i)
			{
				if (i > 0)
				{
					sb.append(',');
				}
				WfStringAdapter col = columns.get(i);
				sb.append(col.GetValue());
			}
			sb.append(')');
		}
	}

	/**
	 * Each And* helper adds its condition only when its search option applies, joined with AND.
	 * When none applies, the same "no value" string used for the other query arguments is
	 * returned, so the query has no filter.
	 */
	private static String SelectionString(WfPlaceSearch search) throws WfFindWifiException
	{
		String s;
		if (search == null)
		{
			s = WfStringUtils.NullString();
		}
		else
		{
			StringBuilder sb = new StringBuilder("");
			AndAddressFields(sb, search);
			AndLocationFields(sb, search);
			AndLocationType(sb, search);
			AndCategory(sb, search);
			AndEncryptionType(sb, search);
			AndCaptive(sb, search);
			AndSsidMatch(sb, search);
			
			if (sb.length() == 0)
			{
				s = WfStringUtils.NullString();
			}
			else
			{
				s = sb.toString();
			}
		}

		return s;
	}

	/**
	 * With no vicinity, or a radius over 100 km, the order key is id%500, so ids 3, 503 and 1003
	 * share key 3. A limited result list then takes places spread across the id range rather than
	 * the lowest ids. Otherwise "distance_square" refers to the alias created in
	 * DistanceSquareCol.
	 */
	private static String OrderByString(WfPlaceSearch search)
	{
		String s;
		
		WfVicinity vicinity = SearchVicinity(search);
		boolean isLongRange = IsLongRangeSearch(search);
		if (vicinity == null || isLongRange)
		{
			// No vicinity (or long range)
			// -> Order by place ID modulo a gap, for pseudo-random spreading.
			String ID_COL = WfFindWifiCommon.IdColumn("place");
			StringBuilder sb = new StringBuilder("");
			sb.append(ID_COL).append("%").append(PSEUDO_RANDOM_GAP_PREFERENCER);
			s = sb.toString();
		}
		else
		{
			// Vicinity within short range
			// -> Sort by distance from the center
			s = "distance_square"; 
		}
		

		return s;
	}
	
	/**
	 * Zero or a negative maximum means no limit; 20 becomes the string "20".
	 */
	private String LimitString(WfPlaceSearch search)
	{
		String s;

		if (search == null)
		{
			s = WfStringUtils.NullString();
		}
		else
		{
			int maxResults = search.GetMaxResults();
			if (maxResults <= 0)
			{
				s = WfStringUtils.NullString();
			}
			else
			{
				s = "" + maxResults;
			}
		}

		return s;
	}

	private ArrayList<WfWifiPlaceRecord> BuildResultList(WfSqliteCursorItf cursor, WfPlaceSearch search) throws Exception
	{
		ArrayList<WfWifiPlaceRecord> records = new ArrayList<WfWifiPlaceRecord>(0);
		while (cursor.MoveToNext())
		{
			WfWifiPlaceRecord record = CursorToRecord(cursor, search);
			records.add(record);
		}
		return records;
	}
	
	private String HandledIndicator()
	{
		StringBuilder sb = new StringBuilder(this.mFullPath);
		sb.append(".handled");
		return sb.toString();
	}

	/**
	 * Column indices must follow the order in PlaceTableCols. The distance column is read only
	 * when a vicinity exists, the same condition under which PlaceTableCols adds it.
	 */
	private static WfWifiPlaceRecord CursorToRecord(WfSqliteCursorItf cursor, WfPlaceSearch search) throws Exception
	{
		String ssid;
		TEncMode encMode;
		TCategory category;
		boolean isCaptive;

		String name;
		double latitude;
		double longitude;
		TLocationType locationType;
		String country;
		String state;
		String city;
		String street;
		String zipCode;

		int col = 0;
		ssid = Col2String(cursor, col++);
		encMode = Col2TEncMode(cursor, col++);
		category = Col2TCategory(cursor, col++);
		isCaptive = Col2Boolean(cursor, col++);

		name = Col2String(cursor, col++);
		latitude = cursor.GetFloat64(col++);
		longitude = cursor.GetFloat64(col++);
		locationType = Col2TLocationType(cursor, col++);

		country = Col2String(cursor, col++);
		state = Col2String(cursor, col++);
		city = Col2String(cursor, col++);
		street = Col2String(cursor, col++);
		zipCode = Col2String(cursor, col++);

		double distance = 0.0;
		if (SearchVicinity(search) != null)
		{
			double distanceSquare = Col2Double(cursor, col++);
			// distance_square is in square meters, so 2500 gives a distance of 50 meters.
			distance = Math.sqrt(distanceSquare);
		}

		// Col2String has already turned a null name into "", so this length check cannot fail on
		// null.
		if (name.length() == 0)
		{
			// No human readable name.
			// Instead use the SSID (not so pretty maybe but at least not empty).
			name = ssid;
		}

		WfVenueRecord venue = WfVenueRecord.Create(name, latitude, longitude, country, state, city, street, zipCode, locationType);
		venue.SetDistanceInMeters(distance);

		WfWifiPlaceRecord place = WfWifiPlaceRecord.Create(ssid, encMode, category, isCaptive, venue);

		return place;
	}

	// Columns
	
	private static TEncMode Col2TEncMode(WfSqliteCursorItf cursor, int columnIndex) throws Exception
	{
		int intVal = cursor.GetInt32(columnIndex);
		return TEncMode.FromIntToEnum(intVal); 
	}
	
	/**
	 * An unknown category code does not fail the search; it becomes CTG_OTHER, with a warning at
	 * log level 2 or higher. The initial CTG_NONE is overwritten on both paths.
	 */
	private static TCategory Col2TCategory(WfSqliteCursorItf cursor, int columnIndex) throws Exception
	{
		int intVal = cursor.GetInt32(columnIndex);
		TCategory category = TCategory.CTG_NONE;
		try
		{
			category = TCategory.FromIntToEnum(intVal);			
		}
    	catch (WfException e)
    	{
    		if (WfLog.mLevel >= 2)
    		{
    			WfLog.Warn(module, new StringBuilder("Got unknown category code: ")
    					.append(intVal).append(". Assuming category \"Other\""));
    		}
    		category = TCategory.CTG_OTHER;
    	}
    	return category;
	}
	
	private static TLocationType Col2TLocationType(WfSqliteCursorItf cursor, int columnIndex) throws Exception
	{
		int intVal = cursor.GetInt32(columnIndex);
		return TLocationType.FromIntToEnum(intVal);
	}

	
	// Selection

	private static void AndAddressFields(StringBuilder sb, WfPlaceSearch search)
	{
		String country = search.GetCountry();
		String state = search.GetState();
		String city = search.GetCity();
		String street = search.GetStreet();
		String zipcode = search.GetZipCode();
		
		if (country != null)
		{
			AppendAnd(sb, "country", "=", country);  
			if (state != null)
			{
				AppendAnd(sb, "state", "=", state);  
			}
			if (city != null)
			{
				AppendAnd(sb, "city", "=", city);  
				// Street is deepest field
				if (street != null)
				{
					AppendAnd(sb, "street", "=", street); 
				}
			}
		}
		if (zipcode != null)
		{
			AppendAnd(sb, "zipcode", "=", zipcode);  
		}
	}

	private static void AndLocationFields(StringBuilder sb, WfPlaceSearch search)
	{
		WfVicinity vicinity = SearchVicinity(search);
		if (vicinity != null)
		{
			WfCoordinates center = vicinity.GetCenter();
			double radius = vicinity.GetRadius();
			// A negative radius adds no distance filter. Radius 300 gives "
			// distance_square<90000"; the square is truncated to a whole number.
			if (center != null && !(radius < 0))
			{
				AppendAnd(sb, "distance_square", "<", (long)(radius * radius));  
			}
		}
	}
	
	private static void AndLocationType(StringBuilder sb, WfPlaceSearch search)
	{
		if (search.IsLocationTypeRelevant())
		{
			AppendAnd(sb, "loctype",
					"=", search.GetLocationType().FromEnumToInt());  
		}
	}

	private static void AndCategory(StringBuilder sb, WfPlaceSearch search)
	{
		if (search.IsCategoryRelevant())
		{
			AppendAnd(sb, "category",
					"=", search.GetCategory().FromEnumToInt());  
		}
	}
	
	/**
	 * When secure networks are excluded, only rows whose enc equals the ENC_NONE code are kept.
	 */
	private static void AndEncryptionType(StringBuilder sb, WfPlaceSearch search)
	{
		if (!search.IsIncludeSecure())
		{
			AppendAnd(sb, "enc", "=", TEncMode.ENC_NONE.FromEnumToInt());  
		}
	}

	private static void AndCaptive(StringBuilder sb, WfPlaceSearch search)
	{
		if (!search.IsIncludeCaptive())
		{
			AppendAnd(sb, "captive", "=", 0);  
		}
	}

	/**
	 * The OR terms are built in a separate builder so the first pattern gets no leading OR, and
	 * the parentheses keep the OR group from binding with the surrounding ANDs. Example: "cafe%"
	 * and "free%" add " AND (  lower(ssid) like 'cafe%' OR lower(ssid) like 'free%' )".
	 */
	private static void AndSsidMatch(StringBuilder sb, WfPlaceSearch search) throws WfFindWifiException
	{
		ArrayList<WfStringAdapter> lst = search.GetSsidMatch();
		if (lst != null && lst.size() != 0)
		{
			// There is an SSID match list, and it is not empty
			if (sb.length() > 0)
			{
				sb.append(" AND");
			}
			sb.append(" ( ");
			StringBuilder ssidMatchExp = new StringBuilder("");
			BuildSsidMatchList(ssidMatchExp, lst);
			sb.append(ssidMatchExp).append(" )");
		}
	}
	
	/**
	 * Null or empty patterns make the search illegal instead of being skipped. Patterns go to
	 * LIKE, so % and _ in them act as wildcards.
	 */
	private static void BuildSsidMatchList(StringBuilder sb, ArrayList<WfStringAdapter> ssidMatch)
			throws WfFindWifiException
	{
		int size = ssidMatch.size();
		if (size == 0)
		{
			throw new WfFindWifiException(TFindWifiExceptionReason.FWR_ILLEGAL_SERACH,
					"SSID match list is not null, and yet it is empty");
		}
		else
		{
			for (int i = 0; i < size; ++i)
			{
				WfStringAdapter adapter = ssidMatch.get(i);
				String match = adapter.GetValue();
				if (match == null)
				{
					throw new WfFindWifiException(TFindWifiExceptionReason.FWR_ILLEGAL_SERACH,
							"SSID match list contains a null pattern");
				}
				if (match.length() == 0)
				{
					throw new WfFindWifiException(TFindWifiExceptionReason.FWR_ILLEGAL_SERACH,
							"SSID match list contains an empty pattern");
				}
				// Escaping is done by AppendRelation
				AppendOr(sb, "ssid", 
						" like ", match);  
			}
		}
	}
	
	
	// Appenders
	
	private static void AppendAnd(StringBuilder sb, String column, String op, String value)
	{
		AppendRelation(sb, "AND", column, op, value);
	}
	
	private static void AppendOr(StringBuilder sb, String column, String op, String value)
	{
		AppendRelation(sb, "OR", column, op, value);
	}

	/**
	 * The relation word is added only when the builder already holds a condition, so the first
	 * condition has none. Both sides are lowercased, the column through SQL lower() and the value
	 * in EscapeValue, so the comparison ignores case.
	 */
	private static void AppendRelation(StringBuilder sb,String relation, String column, String op, String value)
	{
		if (sb.length() > 0)
		{
			sb.append(" ").append(relation);
		}
		String escValue = EscapeValue(value);
		
		// Make case insensitive
		sb.append(" lower(");
		sb.append(column).append(")");
		sb.append(op).append("'").append(escValue).append("'");
	}

	/**
	 * Numeric conditions are written unquoted and without lower(), for example " captive=0".
	 */
	private static void AppendAnd(StringBuilder sb, String column, String op, long value)
	{
		if (sb.length() > 0)
		{
			sb.append(" AND");
		}
		sb.append(" ").append(column).append(op).append(value);
	}
	
	private static void AppendAnd(StringBuilder sb, String column, String op, int value)
	{
		AppendAnd(sb, column, op, (long)value);
	}
	

	// Basics

	private static ArrayList<WfStringAdapter> PlaceTableCols(WfPlaceSearch search)
	{
		ArrayList<WfStringAdapter> cols = new ArrayList<WfStringAdapter>();

		AddColumn(cols, "ssid");
		AddColumn(cols, "enc");
		AddColumn(cols, "category");
		AddColumn(cols, "captive");
		
		AddColumn(cols, "name");
		AddColumn(cols, "lat");
		AddColumn(cols, "lon");
		AddColumn(cols, "loctype");
		
		AddColumn(cols, "country");
		AddColumn(cols, "state");
		AddColumn(cols, "city");
		AddColumn(cols, "street");
		AddColumn(cols, "zipcode");

		WfVicinity vicinity = SearchVicinity(search);
		if (vicinity != null)
		{
			WfCoordinates center = vicinity.GetCenter();
			String distanceSquare = DistanceSquareCol(center);
			AddColumn(cols, distanceSquare);
		}
		return cols;
	}

	private static void AddColumn(ArrayList<WfStringAdapter> cols, String name)
	{
		WfStringAdapter adapter = WfStringAdapter.Create(name);
		cols.add(adapter);
	}

	/**
	 * Turns degree differences into meters with squared per-degree factors taken at the center's
	 * latitude, and truncates those factors to whole numbers. Example: center latitude 32.5 and
	 * longitude -117.2 gives "A*(lat-32.5)*(lat-32.5)+B*(lon+117.2)*(lon+117.2) as
	 * distance_square", where A and B are the truncated factors. The alias is what OrderByString
	 * and AndLocationFields refer to.
	 */
	private static String DistanceSquareCol(WfCoordinates center)
	{
		StringBuilder sb = new StringBuilder("");
		
		double lat = center.GetLatitude();
		double lon = center.GetLongitude();		
		double metersPerLat = WfEarthUtils.metersPerLatitude();
		double metersPerLon = WfEarthUtils.metersPerLongitude(lat);
		long latConvert = (long)(metersPerLat * metersPerLat);
		long lonConvert = (long)(metersPerLon * metersPerLon);

		// Form:
		// latFactor*(lat-centerLat)*(lat-centerLat)+lonFactor*(lon-centerLon)*(lon-centerLon) as distance_square
		AppendFactoredDiffSquare(sb, latConvert, "lat", lat);
		sb.append('+');
		AppendFactoredDiffSquare(sb, lonConvert, "lon", lon);
		
		sb.append(" as ").append("distance_square");
		
		return sb.toString();
	}
	
	private static void AppendFactoredDiffSquare(StringBuilder sb, long factor, String col, double pivot)
	{
		sb.append(factor).append('*');
		AppendDiffSquare(sb, col, pivot);
	}

	private static void AppendDiffSquare(StringBuilder sb, String col, double pivot)
	{
		AppendDiff(sb, col, pivot);
		sb.append('*');
		AppendDiff(sb, col, pivot);
	}
	

	private static void AppendDiff(StringBuilder sb, String col, double pivot)
	{
		sb.append('(');
		sb.append(col);
		// A negative pivot is written as "+value" so the SQL never contains "--", which SQL would
		// read as the start of a comment.
		if (pivot < 0)
		{
			sb.append('+').append(-pivot);
		}
		else
		{
			sb.append('-').append(pivot);
		}
		sb.append(')');
	}
	
	/**
	 * The order here is relied on by the fixed indices in LoadGlobals.
	 */
	private static ArrayList<WfStringAdapter> GlobalTableCols()
	{
		ArrayList<WfStringAdapter> cols = new ArrayList<WfStringAdapter>();
		cols.add(WfStringAdapter.Create("db_ver"));  
		cols.add(WfStringAdapter.Create("pid"));  
		cols.add(WfStringAdapter.Create("timestamp"));

		return cols;
	}
	
	/**
	 * A failure while closing is swallowed so it cannot replace the search result or an exception
	 * already raised in the caller's try block.
	 */
	private static void CloseDb(WfSqliteDbItf db)
	{
		if (db != null)
		{
			try
			{
				db.Close();
			}
			catch (Exception e)
			{
				// Never mind
			}
		}
	}

	private static boolean Col2Boolean(WfSqliteCursorItf cursor, int col) throws Exception
	{
		int n = cursor.GetInt32(col);
		return n != 0;
	}
	
	private static String Col2String(WfSqliteCursorItf cursor, int col) throws Exception
	{
		String s = cursor.GetString(col);
		if (s == null)
		{
			s = "";
		}
		return s;
	}

	private static double Col2Double(WfSqliteCursorItf cursor, int col) throws Exception
	{
		double n = cursor.GetFloat64(col);
		return n;
	}


	
	/**
	 * Same as CloseDb; used by the writeable paths in MarkHandled and DropAllContent.
	 */
	private static void Close(WfSqliteDbItf db)
	{
		if (db != null)
		{
			try
			{
				db.Close();
			}
			catch (Exception e)
			{
				// Never mind
			}
		}
	}
	
	private static WfVicinity SearchVicinity(WfPlaceSearch search)
	{
		return search == null ? null : search.GetVicinity(); 
	}

	/**
	 * Rules: a street needs a city, a city needs a country, a state needs a country, and a city
	 * needs a state in countries where WfFindWifiCommon requires one. A missing country throws
	 * before CountryRequiresState is reached, so that check never sees a null country for a city.
	 * A null search passes.
	 */
	private static void ValidateSearch(WfPlaceSearch search) throws WfFindWifiException
	{
		// Check sensibility of input params
		// Address fields must form a consistent group
		
		if (search != null)
		{
			String country = search.GetCountry();
			String state = search.GetState();
			String city = search.GetCity();
			String street = search.GetStreet();

			if (street != null && city == null)
			{
				ThrowValidation("A street specified without specifying a city");
			}
			if (city != null)
			{
				if (country == null)
				{
					ThrowValidation("A city specified without specifying a country");
				}
	
				if (WfFindWifiCommon.CountryRequiresState(country) && state == null)
				{
					ThrowValidation("A city in " + country + " specified without specifying a state");
				}
			}
			if (state != null && country == null)
			{
				ThrowValidation("A state specified without specifying a country");
			}
		}
	}
	
	/**
	 * Doubling single quotes keeps a value inside its SQL literal, so "Joe's" becomes 'joe''s'.
	 * toLowerCase uses the default locale.
	 */
	private static String EscapeValue(String s)
	{
		// Case insensitive
		s = s.toLowerCase();
		// Escape
		s = s.replace("'", "''");
		return s;
	}
	
	private static void ThrowValidation(String msg) throws WfFindWifiException
	{
		throw new WfFindWifiException(TFindWifiExceptionReason.FWR_ILLEGAL_SERACH, msg);
	}

	
	//
	// Attributes
	//
	
	private static final double LONG_RANGE_METERS = 100 * 1000;

	// Modulus applied to the place ID when ordering results without a (short range) vicinity,
	// so that a limited result list is spread pseudo-randomly.
	private static final int PSEUDO_RANDOM_GAP_PREFERENCER = 500; 

	// SRV FileId + FileTimeStamp
	protected String mFullPath;
	/**
	 * Set only by LoadGlobals from the globals row, together with mPid; stays zero for simple
	 * readers.
	 */
	private long mServerTimestamp;
	private int mPid;
	
	// File system real time stamp
	private long mModificationTimeOnLocalFileSystem;

	/**
	 * Decides whether Construct reads file times and globals at all; fixed at construction.
	 */
	private boolean mIsServerFile;
	private boolean mErrorFlag;
	private int mDbVersion;
	/**
	 * Set by a newer ".handled" file, by a second globals row, or by MarkHandled, and never
	 * cleared by this class.
	 */
	private boolean mHandled;

	private static final String module = "FindWifi";

}
