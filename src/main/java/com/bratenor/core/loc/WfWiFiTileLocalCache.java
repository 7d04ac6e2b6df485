/*
 * Keeps a set of map tiles, saved to a file, around places where Wi-Fi internet was confirmed, so
 * callers can ask whether a coordinate lies in such a tile. After SetWiFiInternetVerified, the
 * next location report marks every tile whose centre lies within the proximity radius. It then
 * trims the set to its newest tiles once it grows past the limit and rewrites the file.
 * SetWiFiDisconnected stops marking until the next verification. IsWiFiPotential answers from the
 * in-memory map and memoises the last tile asked about. The file is loaded once at creation, and
 * all public methods and the location callback lock on the instance.
 */
package com.bratenor.core.loc;

import com.bratenor.core.CoreFactory;
import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfEarthUtils;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.util.WfHashMapIterator;
import com.bratenor.xcpt.WfException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WfWiFiTileLocalCache implements WfLocationMgrObserverItf 
{
	private static final String module = "WfWiFiTileLocalCache";

	/**
	 * Each degree of latitude or longitude is split into 500 tiles of 0.002 degrees.
	 */
	private static final int TILES_PER_DEGREE = 500;
	/**
	 * Tile indexes count thousandths of a degree, so this gives mDecimalAccuracyFactor = 10^3 =
	 * 1000.
	 */
	private static final int NUM_DECIMAL_DIGITS = 3;
	private static final int CACHE_SIZE_MAX = 1000;
	/**
	 * When trimming, 75 percent of CACHE_SIZE_MAX is kept: 75 * 1000 / 100 = 750 tiles.
	 */
	private static final int CACHE_SIZE_REDUCTION_PERCENTAGE = 75;
	/**
	 * Written first in the file; ReadFile rejects any file whose first int differs.
	 */
	private static final int CURRENT_FILE_VERSION = 0x00AA0002;
	
	// Shared value stored for every marked tile; only the presence of the key matters
	private static final Integer MARKED = new Integer(1);
	
	/**
	 * IDLE until Wi-Fi is verified, REQUIRES_LOCATION until one location report has marked tiles,
	 * then HAS_LOCATION so further reports mark nothing until the next disconnect.
	 */
	enum TWftState
	{
		WFT_IDLE,
		WFT_WIFI_REQUIRES_LOCATION,
		WFT_WIFI_HAS_LOCATION
	}
	
	/**
	 * Construction runs in two phases because Construct loads the file and registers with the
	 * location manager, and either step may throw.
	 */
	public static WfWiFiTileLocalCache Create(String filename, int proximityRadiusMeters) throws WfException
	{
		WfWiFiTileLocalCache self = new WfWiFiTileLocalCache(filename, proximityRadiusMeters);
		self.Construct();
		return self;
	}
	
	private WfWiFiTileLocalCache(String filename, int proximityRadius)
	{
		// The sentinel index forces the first IsWiFiPotential call to probe the map.
		mLastTileIndexLat = 999999999;
		mLastTileIndexLon = 999999999;
		mLastResponse = false;
		mState = TWftState.WFT_IDLE;

		mFilename = filename;
		mProximityRadiusMeters = proximityRadius;
		
		mDecimalAccuracyFactor = 1;
		for (int i = NUM_DECIMAL_DIGITS; i > 0; i--)
			mDecimalAccuracyFactor *= 10;

		// Index steps between neighbouring tiles: 1000 / 500 = 2 thousandths of a degree.
		mDigitsPerTile = mDecimalAccuracyFactor / TILES_PER_DEGREE;
		
		mReducedCacheSize = (CACHE_SIZE_REDUCTION_PERCENTAGE * CACHE_SIZE_MAX) / 100;
	}

	private void Construct() throws WfException
	{
		// The map must exist before Load fills it.
		mTheMap = new HashMap<WfWiFiTile, Integer>();
		// The tile count must divide the accuracy factor so that mDigitsPerTile is a whole number;
		// 1000 % 500 == 0 passes.
		if (TILES_PER_DEGREE > mDecimalAccuracyFactor || 0 != (mDecimalAccuracyFactor % TILES_PER_DEGREE))
			throw new WfException("Illegal tilesPerDegree: " + TILES_PER_DEGREE + ". Value must be positive, no more than " +
					mDecimalAccuracyFactor + " and it must divide " + mDecimalAccuracyFactor + " without a remainder");
		
		mDegreePerTile = 1.0 / TILES_PER_DEGREE;		

		mTimeFactory = TimeGlobals.GetFactory();
		
		// Loading comes before registration, so location callbacks only ever see a filled map.
		Load();
		
		RegisterAsLocationObserver();
	}
	
	public boolean IsWiFiPotential(WfCoordinates coordinates)
	{
		synchronized (this) 
		{
			// Two points in the same tile get the same index pair, so the memo below covers every
			// query inside the last tile.
			int latIndex = TileDimIndex(coordinates.GetLatitude());
			int lonIndex = TileDimIndex(coordinates.GetLongitude());
		
			// No need for repeated map lookups if the question is the same one all over again...
			if (mLastTileIndexLat == latIndex && mLastTileIndexLon == lonIndex)
				return mLastResponse;
			
			mLastTileIndexLat = latIndex;
			mLastTileIndexLon = lonIndex;
			
			mLastResponse = IsTileMarked(latIndex, lonIndex);
			return mLastResponse;
		}
	}
	
	/**
	 * Marking is armed only when not already marked for this connection, so repeated verifications
	 * do not re-mark tiles on each location report.
	 */
	public void SetWiFiInternetVerified()
	{
		synchronized (this)
		{
			// As long as we're getting correct location as the basis for marking tile around a location, we don't need
			// so much hustle thecking location
			if (mState != TWftState.WFT_WIFI_HAS_LOCATION)
				mState = TWftState.WFT_WIFI_REQUIRES_LOCATION;
		}
	}
	
	/**
	 * Returning to IDLE makes location reports ignored until SetWiFiInternetVerified arms marking
	 * again.
	 */
	public void SetWiFiDisconnected()
	{
		synchronized (this)
		{
			mState = TWftState.WFT_IDLE;
		}
	}
	
	// =========================================================
	// Interface: WfLocationMgrObserverItf
	// =========================================================
	@Override
	public void	LocationMgr_OnLocationReportReceived(long timeGmt, double latitude, double longitude, int accuracyMeters,
														TLocationSource source) 
	{
		synchronized (this)
		{
			// Only the first report after verification marks tiles, and the state then moves on so
			// later reports do nothing.
			if (mState == TWftState.WFT_WIFI_REQUIRES_LOCATION)
			{
				WfCoordinates coordinate = WfCoordinates.Create(latitude, longitude);
				
				MarkAdjacentTiles(coordinate);
				
				mState = TWftState.WFT_WIFI_HAS_LOCATION;
			}
		}
	}
	
	// =========================================================
	// Private methods
	// =========================================================

	private void RegisterAsLocationObserver() throws WfException
	{
		WfLocationMgrItf locationMgr = CoreFactory.GetLocationMgr();
		if (null == locationMgr)
			throw new WfException ("WfWiFiTileLocalCache: LocationMgr not initialized");
		
		locationMgr.AddObserver(this);
	}
	
	/**
	 * Works out how many tiles to scan on each side of the point, then hands off to
	 * DoMarkAdjacentTiles; returns early near the poles or near the last marked point.
	 */
	private void MarkAdjacentTiles(WfCoordinates midPoint)
	{
		double latitude = midPoint.GetLatitude();
		double longitude = midPoint.GetLongitude();
		
		if (WfLog.mLevel >= 4)
			WfLog.Debug(module, new StringBuilder().append("MarkAdjacentTiles: ").
					append(latitude).append(",").append(longitude));
		
		// Avoid the North Pole and South Pole
		final int poleMargin = 5;
		// Latitudes beyond ±85 degrees are skipped, where longitude tiles become very narrow.
		if (latitude < -(90.0 - poleMargin) || latitude > (90.0 - poleMargin))
			return;
		
		// A point within 100 m of the last marked centre would mark nearly the same tiles, so it
		// is skipped.
		if (null != mLastCached && WfEarthUtils.DistanceInMeters(mLastCached, midPoint) < 100)
		{
			if (WfLog.mLevel >= 4)
				WfLog.Debug(module, "Tiles around here already marked (recently)");
			return;
		}
			
		double metersPerLatitude = WfEarthUtils.metersPerLatitude();
		double metersPerLongitude = WfEarthUtils.metersPerLongitude(latitude);

		double tileWidth = metersPerLongitude / TILES_PER_DEGREE; 
		double tileHeight = metersPerLatitude / TILES_PER_DEGREE;
		
		// Stored before any tile is marked, so a point that marks nothing still blocks re-marking
		// nearby points.
		mLastCached = midPoint.Clone();
		// With tileWidth = 222 m and a 500 m radius, (int)(500 / 222) + 1 = 3 tiles each side, a
		// 7-column scan; the +1 covers the fraction cut off by the cast.
		int tilesAroundMiddleX = (int) (mProximityRadiusMeters / tileWidth) + 1;
		int tilesAroundMiddleY = (int) (mProximityRadiusMeters / tileHeight) + 1;
		DoMarkAdjacentTiles(midPoint, tilesAroundMiddleX, tilesAroundMiddleY);
	}
	
	/**
	 * Scans a (2X+1) by (2Y+1) grid of points one tile apart around midPoint and marks each tile
	 * whose centre lies within the radius. If any tile was marked, it trims the map and saves it
	 * to the file.
	 */
	private void DoMarkAdjacentTiles(WfCoordinates midPoint, int tilesAroundMiddleX, int tilesAroundMiddleY)
	{
		double latitude = midPoint.GetLatitude();
		double longitude = midPoint.GetLongitude();
		
		// One mutable point is reused for every grid position; MarkTileIfCloseEnough only reads
		// it.
		WfCoordinates currPoint = WfCoordinates.Create(0, 0);
		
		boolean added = false;
		
		for (int countX = -tilesAroundMiddleX; countX <= tilesAroundMiddleX; ++countX)
		{
			// Wraps across the antimeridian, for example 179.999 + 0.002 = 180.001 becomes
			// -179.999.
			double lon = ValidLongitude(countX * mDegreePerTile + longitude);
			currPoint.SetLongitude(lon);
			for (int countY = -tilesAroundMiddleY; countY <= tilesAroundMiddleY; ++countY)
			{
				double lat = ValidLatitude(countY * mDegreePerTile + latitude);
				currPoint.SetLatitude(lat);
				boolean markedTile = MarkTileIfCloseEnough(midPoint, currPoint);
				added |= markedTile;
			}
		}
		
		// Trimming comes before Sync so the file never holds more than the trimmed set.
		if (added)
		{
			LimitCacheSize();
			
			// Sync now, so that the most recent changes survive the reboot of the phone
			// or flush, kill going... whatever
			try {
				Sync();
				
				if (WfLog.mLevel >= 4)
					WfLog.Debug(module, "Tiles synched");
			} 
			catch (WfException e) 
			{
				if (WfLog.mLevel >= 2)
					WfLog.Warn(module, "Failed to sync. Recent changes would no survive restart, " +
								"unless sync succeeds later");
			}
			
			// Invalidate cache, to ensure the current position gets the correct result
			mLastTileIndexLat = 999999999;
		}
		else if (WfLog.mLevel >= 2)
			WfLog.Warn(module, "Strangely, no tiles were found to be close enough");
	}
	
	/**
	 * Does nothing until the map holds more than 1000 tiles, then drops the oldest down to 750;
	 * for example, 1003 tiles loses the 253 with the earliest timestamps.
	 */
	private void LimitCacheSize()
	{
		if (mTheMap.size() > CACHE_SIZE_MAX)
		{
			if (WfLog.mLevel >= 4)
				WfLog.Debug(module, new StringBuilder("LimitCacheSize: size=").append(mTheMap.size()).
						append(",limit=").append(CACHE_SIZE_MAX));
			
			ArrayList<WfWiFiTile> list = TilesSortedByTimestamps();
			
			if (null == list || 0 == list.size())
				return;

			RemoveTilesBeyondReducedCacheSize(list);
		}
	}

	/**
	 * Copies every tile key into a list sorted by ascending timestamp, using the comparator that
	 * compares longs directly.
	 */
	private ArrayList<WfWiFiTile> TilesSortedByTimestamps()
	{
		// Construct list of entries, and sort it
		WfHashMapIterator<WfWiFiTile, Integer> tileMapIterator = CreateIterator();
		
		ArrayList<WfWiFiTile> tileList = new ArrayList<WfWiFiTile>();
		while (tileMapIterator.hasNext())
		{
			Map.Entry<WfWiFiTile, Integer> entry = tileMapIterator.next();

			tileList.add(entry.getKey());
		}
		
		WfWiFiTileTimestampComparator timestampComparator = WfWiFiTileTimestampComparator.Create();
		WfWiFiTileComparator comparator = timestampComparator; 
		Collections.sort(tileList, comparator);
		
		return tileList;
	}
	
	/**
	 * If the list has no more than mReducedCacheSize tiles the loop bound is zero or negative and
	 * nothing is removed.
	 */
	private void RemoveTilesBeyondReducedCacheSize(ArrayList<WfWiFiTile> tilesSortedByTimestamps)
	{
		int arraySize = tilesSortedByTimestamps.size();
		// The list is sorted oldest first, so the oldest tiles go and the newest mReducedCacheSize stay.
		for (int i = 0; i < arraySize - mReducedCacheSize; i++)
		{
			WfWiFiTile tileToDelete = tilesSortedByTimestamps.get(i);
			mTheMap.remove(tileToDelete);
		}
	}
	
	private static double ValidLongitude(double longitude)
	{
		if (longitude > 180)
			longitude -= 360;
		if (longitude < -180)
			longitude += 360;
		return longitude;		
	}

	/**
	 * Reflects a latitude past a pole back inside the range, for example 90.002 becomes 89.998 and
	 * -90.002 becomes -89.998.
	 */
	private static double ValidLatitude(double latitude)
	{
		if (latitude > 90)
			latitude = 180 - latitude;
		if (latitude < -90)
			latitude = -180 - latitude;
		return latitude;		
	}

	/**
	 * A missing file leaves the map empty without a warning. Any other read failure, including a
	 * bad version, clears whatever ReadFile added so far. The file handle and manager are released
	 * in every case.
	 */
	private void Load() throws WfException
	{
		FileFactoryItf factory = FileGlobals.GetFactory();
		FileMgrItf mgr = null;
		WfBinFileReader file = null;
		try 
		{
			mgr = factory.CreateFileMgr();
			mgr.Open();
			file = WfBinFileReader.Create(mgr);
			file.Open(mFilename);
			
			ReadFile(file);
		} 
		catch (FileNotFoundException f)
		{
		}
		catch (final Throwable t)
		{
			// Not much can be done here, except create an empty set of tiles, which will eventually
			// be persisted and filled with content
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, new StringBuilder("Failed to read file\"")
					.append(mFilename).append("\": ").append(t.toString()));
			// ReadFile may fail partway through, so the half-read tiles are discarded rather than
			// kept.
			mTheMap.clear();
		}
		finally { Close(factory, mgr, file); }
	}

	/**
	 * The file layout is the version int, a tile count, then that many tiles; each tile is stored
	 * in the map with the shared MARKED value.
	 */
	private void ReadFile(WfBinFileReader file) throws IOException
	{
		int fileVersion = file.ReadInt32();
		if (CURRENT_FILE_VERSION != fileVersion)
			throw new IOException("File version not supported, or corrupted file");

		int numItems = file.ReadInt32();
		if (numItems < 0)
			throw new IOException("Corrupted file: Negative number of items");

		for (int i = 0; i < numItems; i++)
		{
			WfWiFiTile tile = WfWiFiTile.Deserialize(file, mDecimalAccuracyFactor);
			
			mTheMap.put(tile, MARKED);
		}
	}
	
	/**
	 * Rewrites the whole file from the current map. Failures are logged and rethrown as
	 * WfException, and the map is left unchanged for a later attempt.
	 */
	private void Sync() throws WfException
	{
		FileFactoryItf factory = FileGlobals.GetFactory();
		FileMgrItf mgr = null;
		WfBinFileWriter file = null;
		try 
		{
			mgr = factory.CreateFileMgr();
			mgr.Open();
			file = WfBinFileWriter.Create(mgr);
			// Replacing rather than appending means the file always matches the map after a
			// successful write.
			file.Replace(mFilename);
			
			WriteFile(file);
		} 
		catch (FileNotFoundException f)
		{
			throw new WfException("Failed to create file \"" + mFilename + "\"");
		}
		catch (final Throwable t)
		{
			// The tiles stay in memory, so a later sync may still persist them
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, new StringBuilder("Failed to write file\"")
					.append(mFilename).append("\": ").append(t.toString()));
			throw new WfException("Failed to write file \"" + mFilename + "\"");
		}
		finally { Close(factory, mgr, file); }
	}

	private void WriteFile(WfBinFileWriter file) throws IOException
	{
		file.WriteInt32(CURRENT_FILE_VERSION);
		
		// The count written here must equal the number of tiles serialised below, which holds as
		// long as the map is not changed during the write.
		int writeSize = mTheMap.size();
		file.WriteInt32(writeSize);
		
		WfHashMapIterator<WfWiFiTile, Integer> iter = CreateIterator();
		for (; iter.hasNext();)
		{
			Map.Entry<WfWiFiTile, Integer> entry = iter.next();
			WfWiFiTile item = entry.getKey();
			item.Serialize(file);
		}
	}
	
	private WfHashMapIterator<WfWiFiTile, Integer> CreateIterator()
	{
		WfHashMapIterator<WfWiFiTile, Integer> iter = new WfHashMapIterator<WfWiFiTile, Integer>(mTheMap);
		return iter;
	}
	
	/**
	 * Closes the reader and ignores a close error so the file manager below is still released.
	 */
	private static void Close(FileFactoryItf factory, FileMgrItf mgr, WfBinFileReader file)
	{
		if (null != file)
		{
			try { file.Close(); } 
			catch (IOException e) { }
		}
		
		Close(factory, mgr);
	}

	private static void Close(FileFactoryItf factory, FileMgrItf mgr, WfBinFileWriter file)
	{
		if (null != file)
		{
			try { file.Close(); } 
			catch (IOException e) { }
		}
		
		Close(factory, mgr);
	}

	/**
	 * Closes the manager and returns it to the factory that created it; a null manager means
	 * CreateFileMgr never succeeded.
	 */
	private static void Close(FileFactoryItf factory, FileMgrItf mgr)
	{
		if (null != mgr)
		{
			mgr.Close();
			factory.ReleaseFileMgr(mgr);
		}
	}

	/**
	 * Probes with a tile whose timestamp is 0, so this lookup relies on tile equality ignoring the
	 * timestamp.
	 */
	private boolean IsTileMarked(int latIndex, int lonIndex)
	{
		// Perhaps a better way exists to probe. 
		WfWiFiTile tile = WfWiFiTile.Create(latIndex, lonIndex, mDecimalAccuracyFactor, 0L);
		Integer value = mTheMap.get(tile);
		
		boolean isMarked = (null != value);
		
		return isMarked;
	}
	
	/**
	 * Marks the tile that holds the point and gives it the current GMT time as its timestamp.
	 */
	private void MarkContainingTile(WfCoordinates point, double distance)
	{
		double latitude = point.GetLatitude();
		double longitude = point.GetLongitude();
		
		// Compute indexes of tile containing the point in question
		int indexLat = TileDimIndex(latitude);
		int indexLon = TileDimIndex(longitude);
		
		if (WfLog.mLevel >= 4)
			WfLog.Debug(module, new StringBuilder("  distance ").append(distance).
					append(". Marking tile: ").append(indexLat).append(",").append(indexLon).
					append(" (containining point " ).
							append(latitude).append(",").append(longitude).append(")"));
		
		WfWiFiTile tile = WfWiFiTile.Create(indexLat, indexLon, mDecimalAccuracyFactor, mTimeFactory.GmtTime());
		// HashMap.put with an equal key keeps the old key object, so the old key is removed first;
		// that way the new timestamp is stored and the tile counts as recent when trimming.
		mTheMap.remove(tile);
		mTheMap.put(tile, MARKED);
	}
	
	/**
	 * Distance is measured from the tile's centre, not from the scanned grid point, so a tile is
	 * marked only if its centre lies within the radius.
	 */
	private boolean MarkTileIfCloseEnough(WfCoordinates midPoint, WfCoordinates currPoint)
	{
		WfCoordinates middle = MiddleOfTile(currPoint);
		
		double distance = WfEarthUtils.DistanceInMeters(midPoint, middle);
		if (distance < mProximityRadiusMeters)
		{
			// Tile is close enough to calculated midpoint
			MarkContainingTile(currPoint, distance);
			return true;
		}
		else
		{
			if (WfLog.mLevel >= 4)
				WfLog.Debug(module, new StringBuilder("  distance ").
						append(distance).append(". To far..."));
			return false;
		}		
	}
	
	private int TileDimIndex(double degrees)
	{
		return WfEarthUtils.TileDimIndex(degrees, NUM_DECIMAL_DIGITS, mDigitsPerTile);
	}

	/**
	 * Turns the tile index back into degrees by dividing by 1000, for example index 32124 gives
	 * 32.124.
	 */
	private WfCoordinates TileCorner(WfCoordinates point)
	{
		double latitude = (double) TileDimIndex(point.GetLatitude()) / mDecimalAccuracyFactor;
		double longitude = (double) TileDimIndex(point.GetLongitude()) / mDecimalAccuracyFactor;
		return WfCoordinates.Create(latitude, longitude);
	}
	
	/**
	 * Moves half a tile (0.001 degree) north and east from the corner to reach the tile's centre.
	 */
	private WfCoordinates MiddleOfTile(WfCoordinates point)
	{
		WfCoordinates middle = TileCorner(point);
		final double degreesToAdd = mDegreePerTile / 2;
		middle.AddLatitude(degreesToAdd);
		middle.AddLongitude(degreesToAdd);
		
		return middle;
	}

	/**
	 * The last queried tile and its answer, the memo used by IsWiFiPotential; reset to the
	 * sentinel after new tiles are marked.
	 */
	private int mLastTileIndexLat;
	private int mLastTileIndexLon;
	private boolean mLastResponse;
	/**
	 * Centre of the most recent marking, or null if nothing has been marked since creation.
	 */
	private WfCoordinates mLastCached;

	/**
	 * The keys are the marked tiles and the values are all MARKED; key presence is the only
	 * meaning.
	 */
	private HashMap<WfWiFiTile, Integer> mTheMap;
	private String mFilename;
	private TimeFactoryItf mTimeFactory;
	private int mProximityRadiusMeters;
	private double mDegreePerTile;
	private int mDecimalAccuracyFactor;
	private int mDigitsPerTile;
	private int mReducedCacheSize;
	
	private TWftState mState;
}
