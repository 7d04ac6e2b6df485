/*
 * Serializes one capture of device, package and pixel data into a binary file, then appends a
 * CRC32 of every byte written before it. Create stores the inputs with the device strings
 * uppercased, and Construct folds the package list into deduplicated hosted-app, version and
 * server lists. Dump opens the file through the file manager, and DoDump writes the header,
 * servers, hosted apps, pixels and string tables in that order. Each chunk is built at the start
 * of one 512-byte scratch buffer and passed through AddOutput, which feeds both the CRC and the
 * file. The static last-written device strings are shared by all instances, so a later file writes
 * only a zero flag when its device block matches the previous one. A failed Dump deletes the
 * partial file and clears that cache.
 */
package com.bratenor.uxt;

import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.file.WfFileFormat;
import com.bratenor.lang.WfByteArray;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.types.WfVersion;
import com.bratenor.types.pkg.WfPackageItf;
import com.bratenor.types.uxt.TUxtOs;
import com.bratenor.util.WfHashMapIterator;
import com.bratenor.uxt.str.WfUxtStringHash;
import com.bratenor.uxt.str.WfUxtStringHasher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

//! Writes pixels and package data into a UXT file, followed by a CRC of all written data.
public class WfUxtFileCreator implements WfUnknownItf {

	// ===========================
	// Constants
	// ===========================

	private static final int MAX_POSITIVE_BYTE = 127;
	/**
	 * Format version, written as the first Int32 of the header.
	 */
	private static final int VERSION = 2;

	// ===========================
	// serialization
	// ===========================

	// Local cache of previous output. Used to avoid writing same string over and
	// over.
	private static String mLastUeid = "equals nothing";
	/**
	 * These sentinels, including mLastUeid's, contain lowercase letters and spaces, while every
	 * value compared with them has been uppercased, so they never match and the first Dump in the
	 * process always writes the full device block.
	 */
	private static String mLastVendor = "equals nothing";
	private static String mLastModel = "equals nothing";
	private static String mLastOsVersion = "equals nothing";
	private static String mLastHomeCarrier = "equals nothing";

	/**
	 * Accumulates every byte passed to AddOutput during one Dump; its final value ends the file.
	 */
	private CRC32 mCrc;
	/**
	 * Set by Dump before DoDump and reset to null by Close, so AddOutput and WriteCrc only have a
	 * writer while a Dump is running.
	 */
	private WfBinFileWriter mFile;

	// ===========================
	// From constructor
	// ===========================

	private ArrayList<WfPackageItf> mPackages;
	private long mStartTimestamp;
	private long mEndTimestamp;
	private String mUeid;
	private String mVendor;
	private String mModel;
	private String mOsVersion;
	/**
	 * The OS enum in its int form, narrowed to a byte and written as the single Int8 field of the
	 * header.
	 */
	private byte mOs;
	private String mHomeCarrier;
	/**
	 * Keys and values are both pixels; only the values are written, in the map's iteration order,
	 * and their count is written as a full Int32 with no cap.
	 */
	private HashMap<WfUxtPixel, WfUxtPixel> mPixels;
	/**
	 * Each of these three lists is written by WriteStrings as hash/string pairs; a null list is
	 * written with a count of 0.
	 */
	private ArrayList<WfUxtStringHash> mBssidStrings;
	private ArrayList<WfUxtStringHash> mSsidStrings;
	private ArrayList<WfUxtStringHash> mAppNames;

	// ===========================
	// From packages
	// ===========================

	private ArrayList<WfStringAdapter> mHostedApps;
	/**
	 * Distinct package version numbers in first-seen order, written inside the header.
	 */
	private ArrayList<Long> mVersions;
	/**
	 * One entry per distinct server host, compared case-insensitively, each holding the groups of
	 * every package on that host.
	 */
	private ArrayList<WfUxtServer> mServers;

	// ===========================
	// Implementation
	// ===========================

	public static WfUxtFileCreator Create(ArrayList<WfPackageItf> packages, long startTimestamp, long endTimestamp,
	                         String ueid, String vendor, String model, String osVersion, TUxtOs os, String homeCarrier,
	                         HashMap<WfUxtPixel, WfUxtPixel> pixels, ArrayList<WfUxtStringHash> bssidStrings, 
	                         ArrayList<WfUxtStringHash> ssidStrings, ArrayList<WfUxtStringHash> appNames) {
		// The constructor only stores arguments; Construct then builds the CRC and the derived
		// lists, so the returned creator is ready for Dump.
		WfUxtFileCreator self = new WfUxtFileCreator(packages, startTimestamp, endTimestamp, ueid, vendor, model,
		                                             osVersion, os, homeCarrier, pixels, bssidStrings, ssidStrings, appNames);
		self.Construct();

		return self;
	}

	private WfUxtFileCreator(ArrayList<WfPackageItf> packages, long startTimestamp,
	                         long endTimestamp, String ueid, String vendor, String model, String osVersion, TUxtOs os,
	                         String homeCarrier, HashMap<WfUxtPixel, WfUxtPixel> pixels, 
	                         ArrayList<WfUxtStringHash> bssidStrings, 
	                         ArrayList<WfUxtStringHash> ssidStrings,
	                         ArrayList<WfUxtStringHash> appNames) {
		mPackages = packages;
		mStartTimestamp = startTimestamp;
		mEndTimestamp = endTimestamp;
		// Uppercasing normalizes the device strings for both the header hashes and the change
		// check against the static cache; a null argument throws NullPointerException here.
		mUeid = ueid.toUpperCase();
		mVendor = vendor.toUpperCase();
		mModel = model.toUpperCase();
		mOsVersion = osVersion.toUpperCase();
		mOs = (byte) os.FromEnumToInt();
		mHomeCarrier = homeCarrier.toUpperCase();
		mPixels = pixels;
		mBssidStrings = bssidStrings;
		mSsidStrings = ssidStrings;
		mAppNames = appNames;
	}

	private void Construct() {
		// One CRC object per creator; DoDump resets it, so repeated Dump calls each checksum only
		// their own file.
		mCrc = new java.util.zip.CRC32();

		SplitPackagesData();
	}

	//! Create the file from a list of pixels.
	/*!
	 * Note that an empty file is created even if no pixels were provided.
	 *  \param [in] fileName - full path to create file at 
	 */
	public void Dump(String fileName) throws IOException {
		FileFactoryItf fileFactory = FileGlobals.GetFactory();
		boolean fileMgrIsOpen = false; // might not have happened
		boolean fileIsOpen = false; // for the output file
		boolean success = false;

		FileMgrItf fileMgr = fileFactory.CreateFileMgr();
		WfBinFileWriter file = null;

		try {
			fileMgr.Open();
			fileMgrIsOpen = true;
			file = WfBinFileWriter.Create(fileMgr);
			// Once Replace returns, the file counts as open, so any later failure closes it and
			// then deletes it.
			file.Replace(fileName);
			fileIsOpen = true;
			mFile = file;

			DoDump();
			// Closing inside the try makes a failure on close take the same path as a write
			// failure, which deletes the file; clearing fileIsOpen stops the final Close from
			// closing the file twice.
			file.Close();
			fileIsOpen = false;

		} catch (Throwable e) {
			// Close the file (if opened) and delete it when an exception was thrown.
			Close(fileMgr, fileMgrIsOpen, file, fileIsOpen, fileName, success);
			// The deleted file may have carried the device block, so the next file writes it in full.
			mLastUeid = "equals nothing";
			mLastVendor = "equals nothing";
			mLastModel = "equals nothing";
			mLastOsVersion = "equals nothing";
			mLastHomeCarrier = "equals nothing";
			throw e;
		}
		// success is set only after the try block completes, so the final Close keeps the file and
		// just closes the manager.
		success = true;
		// Close the file (if opened), when reached here during normal flow (without exception).
		Close(fileMgr, fileMgrIsOpen, file, fileIsOpen, fileName, success);
	}

	private void DoDump() throws IOException {
		// Every chunk reuses this buffer from offset 0, and bufSize is the limit passed to each
		// serializer, so any single chunk must fit in 512 bytes.
		WfByteArray bufObj = WfByteArray.Create(512);
		byte[] buf = bufObj.GetArray();
		int bufSize = 512;
		mCrc.reset();

		WriteHeader(buf, bufSize);
		WriteServers(buf, bufSize);
		WriteHostedApplications(buf, bufSize);
		WritePixels(buf, bufSize);
		WriteStrings(buf, bufSize);
		// this must be the last thing to write
		WriteCrc();
	}

	private void WriteServers(byte[] buf, int bufSize) throws IOException {
		int numServers = NumberOfServers();
		// NumberOfServers caps the count at 127, so the byte cast never turns negative.
		int numBytes = WfFileFormat.SerializeInt8((byte) numServers, buf, 0);
		AddOutput(buf, 0, numBytes);

		// When the list was capped, only the first numServers entries are written, so the count
		// byte matches the entries that follow.
		for (int i = 0; i < numServers; ++i) {
			WfUxtServer server = mServers.get(i);
			// write server name
			String serverName = server.GetServerName();
			// serialize a hash of the name
			int serverHash = WfUxtUtils.Hash(serverName);
			numBytes = WfFileFormat.SerializeInt32(serverHash, buf, 0);
			AddOutput(buf, 0, numBytes);

			WriteServerGroups(server, buf, bufSize);
		}
	}

	private void WriteServerGroups(WfUxtServer server, byte[] buf, int bufSize) throws IOException {
		int numGroups = NumberOfGroups(server);
		// Each server's group list is a one-byte count followed by one Int32 per group.
		int numBytes = WfFileFormat.SerializeInt8((byte) numGroups, buf, 0);
		AddOutput(buf, 0, numBytes);

		ArrayList<Integer> groups = server.GetGroups();
		for (int i = 0; i < numGroups; ++i) {
			Integer intObj = groups.get(i);
			int group = (int)intObj;
			numBytes = WfFileFormat.SerializeInt32(group, buf, 0);
			AddOutput(buf, 0, numBytes);
		}
	}

	// Counts are written as a single byte, so they are capped at MAX_POSITIVE_BYTE.
	private int NumberOfServers() {
		int numServers = mServers.size();
		if (numServers > MAX_POSITIVE_BYTE) {
			// No exception object exists here; the crash report carries only the message and the
			// count, and writing continues with the capped value.
			Throwable t = null;
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Too many servers for UXT",
                      t, "number of servers=" + numServers);
			numServers = MAX_POSITIVE_BYTE;
		}
		return numServers;
	}

	private int NumberOfHostedApps() {
		int numApps = mHostedApps.size();
		if (numApps > MAX_POSITIVE_BYTE) {
			Throwable t = null;
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Too many hosted apps for UXT",
	                  t, "number of apps=" + numApps);
			numApps = MAX_POSITIVE_BYTE;
		}
		return numApps;
	}

	private int NumberOfGroups(WfUxtServer server) {
		ArrayList<Integer> groups = server.GetGroups();
		int numGroups = groups.size();
		if (numGroups > MAX_POSITIVE_BYTE) {
			Throwable t = null;
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Too many groups for UXT",
                      t, "number of groups=" + numGroups + ",server=" + server.GetServerName());
			numGroups = MAX_POSITIVE_BYTE;
		}
		return numGroups;
	}

	private void WriteHostedApplications(byte[] buf, int bufSize) throws IOException {
		int numApps = NumberOfHostedApps();
		int numBytes = WfFileFormat.SerializeInt8((byte) numApps, buf, 0);
		AddOutput(buf, 0, numBytes);

		WfUxtStringHasher hasher = WfUxtStringHasher.GetInstance();
		for (int i = 0; i < numApps; ++i) {
			WfStringAdapter adapter = mHostedApps.get(i);
			String appName = adapter.GetValue();
			// Each name is hashed through the shared hasher together with mAppNames; this runs
			// before WriteStrings writes mAppNames.
			int appHash = hasher.HashApplicationName(appName, mAppNames);
			numBytes = WfFileFormat.SerializeInt32(appHash, buf, 0);
			AddOutput(buf, 0, numBytes);
		}
	}

	private void WritePixels(byte[] buf, int bufSize) throws IOException {

		int numPixels = mPixels.size();
		int numBytes = WfFileFormat.SerializeInt32(numPixels, buf, 0);
		AddOutput(buf, 0, numBytes);
	
		WfHashMapIterator<WfUxtPixel, WfUxtPixel> iter = CreatePixelIterator();
		while (iter.hasNext()) {
			Map.Entry<WfUxtPixel, WfUxtPixel> entry = iter.next();
			WfUxtPixel pixel = entry.getValue();
			WritePixel(pixel, buf, bufSize);
		}
	}

	private void WriteStrings(byte[] buf, int bufSize) throws IOException {
		WriteDeviceStrings(buf, bufSize);
		WriteStringList(mSsidStrings, buf, bufSize);
		WriteStringList(mBssidStrings, buf, bufSize);
		WriteStringList(mAppNames, buf, bufSize);
	}

	private void WriteDeviceStrings(byte[] buf, int bufSize) throws IOException {
		// Check if device changed. If so, write full output, otherwise write a single byte 0.
		boolean change = (!mUeid	  .equals(mLastUeid) ||
		                  !mVendor	  .equals(mLastVendor) ||
		                  !mModel	  .equals(mLastModel) ||
		                  !mOsVersion .equals(mLastOsVersion) ||
		                  !mHomeCarrier.equals(mLastHomeCarrier));

		// A flag of 1 means five length-prefixed strings follow, in the order ueid, vendor, model,
		// OS version, home carrier; 0 means none follow and the previous file's values apply.
		byte changeByte = (change) ? (byte) 1 : (byte) 0;
		int numBytes = WfFileFormat.SerializeInt8(changeByte, buf, 0);
		AddOutput(buf, 0, numBytes);

		if (change) {
			AddStringToOutput(mUeid, buf, bufSize);
			AddStringToOutput(mVendor, buf, bufSize);
			AddStringToOutput(mModel, buf, bufSize);
			AddStringToOutput(mOsVersion, buf, bufSize);
			AddStringToOutput(mHomeCarrier, buf, bufSize);

			// The cache is updated as soon as the block is written, before the file is finished.
			mLastUeid		 = mUeid;
			mLastVendor		 = mVendor;
			mLastModel		 = mModel;
			mLastOsVersion	 = mOsVersion;
			mLastHomeCarrier = mHomeCarrier;
		}
	}

	private void AddStringToOutput(String s, byte[] buf, int bufSize) throws IOException {
		// The string is encoded after a 2-byte gap and limited to bufSize-2 bytes, and the
		// returned value is used as the end offset in buf; for "ABC" it is 5, the length field
		// becomes 3, and 5 bytes go to the output.
		int numBytes = WfFileFormat.SerializeUTF8(s, buf, 2, bufSize-2);
		// Fill length of string written. Note that this length does not include the 2 prefix bytes.
		short stringLen = (short) (numBytes - 2);

		// The length is filled into the reserved two bytes last, because it is known only after
		// encoding.
		WfFileFormat.SerializeInt16(stringLen, buf, 0);
		
		// Use only data written: first string length, then string itself.
		AddOutput(buf, 0, numBytes);
	}

	private void WriteStringList(ArrayList<WfUxtStringHash> lst, byte[] buf, int bufSize) throws IOException {
		// Only positive byte size is supported.
		int size = (lst == null) ? 0 : lst.size();
		// Unlike the other counts, a list above 127 entries is cut silently, with no crash report,
		// and entries past the 127th are dropped.
		if (size > MAX_POSITIVE_BYTE) {
			size = MAX_POSITIVE_BYTE;
		}

		int numBytes = WfFileFormat.SerializeInt8((byte) size, buf, 0);
		AddOutput(buf, 0, numBytes);
		
		for (int i = 0; i < size; ++i) {
			WfUxtStringHash hashObj = lst.get(i);
			WriteStringHash(hashObj, buf, bufSize);
		}
	}

	private void WriteStringHash(WfUxtStringHash hashObj, byte[] buf, int bufSize) throws IOException {
		// Offset always zero since hash and string are written as separate outputs from the start of the buffer.
		int hash = hashObj.GetHash();
		String s = hashObj.GetString();

		int offset = 0;
		// buffer only holds integers. No need to worry of overflow.
		offset = WfFileFormat.SerializeInt32(hash, buf, offset);
		// add hash to output
		AddOutput(buf, 0, offset);

		// add string after length.
		AddStringToOutput(s, buf, bufSize);
	}

	private void SplitPackagesData() {
		CreateLists();
		// A null package list leaves all three lists empty, so the file gets a version count of 0
		// and empty server and hosted-app lists.
		if (mPackages != null) {
			int size = mPackages.size();
			for (int i = 0; i < size; ++i) {
				WfPackageItf pkg = mPackages.get(i);
				AddHostedApp(pkg);
				AddVersion(pkg);
				AddServer(pkg);
			}
		}
	}

	private void AddHostedApp(WfPackageItf pkg) {
		String name = pkg.Name();
		// Null or empty names are skipped.
		if (name != null && name.length() != 0) {
			if (!HostedAppAlreadyListed(name)) {
				WfStringAdapter adapter = WfStringAdapter.Create(name);
				mHostedApps.add(adapter);
			}
		}
	}

	private boolean HostedAppAlreadyListed(String name) {
		boolean found = false;
		int size = mHostedApps.size();

		for (int i = 0; i < size; ++i) {
			WfStringAdapter adapter = mHostedApps.get(i);
			String fromList = adapter.GetValue();
			if (fromList.equalsIgnoreCase(name)) {
				found = true;
				break;
			}
		}

		return found;
	}

	private void AddVersion(WfPackageItf pkg) {
		WfVersion version = pkg.Version();
		if (version != null) {
			long ver = version.GetVersion();

			if (!VersionAlreadyListed(ver)) {
				// Boxed to fit the list; VersionAlreadyListed has already excluded duplicates.
				Long verObj = (Long)ver;
				mVersions.add(verObj);
			}
		}
	}

	private boolean VersionAlreadyListed(long ver) {
		boolean found = false;
		int size = mVersions.size();

		for (int i = 0; i < size; ++i) {
			Long fromList = mVersions.get(i);
			// Comparing a Long with a long unboxes the Long, so this is a numeric comparison, not
			// a reference check.
			if (fromList == ver) {
				found = true;
				break;
			}
		}

		return found;
	}

	// Packages sharing a server host are merged into a single server entry holding all their groups.
	private void AddServer(WfPackageItf pkg) {
		String host = pkg.ServerHostname();
		// Packages with a null host are skipped; an empty host is still listed.
		if (host != null) {
			if (!ServerAlreadyListed(pkg)) {
				// The first package seen for a host sets the name of the server entry.
				WfUxtServer newServer = WfUxtServer.Create(host);
				newServer.AddGroups(pkg.Groups());
				mServers.add(newServer);
			}
		}
	}

	private boolean ServerAlreadyListed(WfPackageItf pkg) {
		boolean found = false;
		String host = pkg.ServerHostname();
		int size = mServers.size();

		for (int i = 0; i < size; ++i) {
			WfUxtServer server = mServers.get(i);
			String fromList = server.GetServerName();
			// fromList is never null, because only non-null hosts are added.
			if (fromList.equalsIgnoreCase(host)) {
				found = true;
				// A match merges this package's groups into the existing server, so AddServer
				// needs no further step for duplicates.
				server.AddGroups(pkg.Groups());
				break;
			}
		}

		return found;
	}

	private void CreateLists() {
		// Fresh lists mean SplitPackagesData always starts from empty state.
		mHostedApps = new ArrayList<WfStringAdapter>();
		mVersions = new ArrayList<Long>();
		mServers = new ArrayList<WfUxtServer>();
	}

	private void WriteHeader(byte[] buf, int bufSize) throws IOException {
		int offset = 0;

		// The header carries hashes of the uppercased device strings; the strings themselves go in
		// the device block near the end of the file.
		int ueid = WfUxtUtils.Hash(mUeid);

		int vendor = WfUxtUtils.Hash(mVendor);

		int model = WfUxtUtils.Hash(mModel);

		int osVersion = WfUxtUtils.Hash(mOsVersion);

		int homeCarrier = WfUxtUtils.Hash(mHomeCarrier);

		// Header layout and size: the Int32 version (4 bytes), the version list (1 byte plus 8 per
		// version), two Int64 timestamps (16), four Int32 hashes (16), the OS byte (1) and the
		// carrier hash (4); 3 versions give 4+25+16+16+1+4 = 66 bytes.
		offset = WfFileFormat.SerializeInt32(VERSION, buf, offset);
		// WriteVersions continues from offset and returns the new end offset.
		offset = WriteVersions(buf, offset, bufSize);
		offset = WfFileFormat.SerializeInt64(mStartTimestamp, buf, offset);
		offset = WfFileFormat.SerializeInt64(mEndTimestamp, buf, offset);
		offset = WfFileFormat.SerializeInt32(ueid, buf, offset);
		offset = WfFileFormat.SerializeInt32(vendor, buf, offset);
		offset = WfFileFormat.SerializeInt32(model, buf, offset);
		offset = WfFileFormat.SerializeInt32(osVersion, buf, offset);
		offset = WfFileFormat.SerializeInt8(mOs, buf, offset);
		offset = WfFileFormat.SerializeInt32(homeCarrier, buf, offset);

		// Use only data written, which might be shorter than buffer size.
		AddOutput(buf, 0, offset);
	}

	// An assumption is made here: The number of packages is at most 127, so the
	// number of versions is below 127 and will fit in a byte.
	private int WriteVersions(byte[] buf, int offset, int bufSize) throws IOException {
		int i = 0;
		int size = mVersions.size();
		
		// size is one byte and the number of versions is the size times 8
		int requiredBytes = 1 + size * 8;
		// After the 4-byte format version, 508 bytes are left: 63 versions need 505 bytes and fit,
		// while 64 need 513 and throw.
		int bytesLeft = bufSize - offset;
		if ( requiredBytes > bytesLeft ) {
			throw new IOException("Buffer too small to write package versions");
		}

		// Despite its name, numBytes holds the running offset into buf, because SerializeInt8 and
		// SerializeInt64 return the offset just past what they wrote.
		int numBytes = WfFileFormat.SerializeInt8((byte) size, buf, offset);

		for (i = 0; i < size; ++i) {
			Long verObj = mVersions.get(i);
			numBytes = WfFileFormat.SerializeInt64(verObj, buf, numBytes);
		}

		return numBytes;
	}

	private void WritePixel(WfUxtPixel pixel, byte[] buf, int bufSize) throws IOException {
		// The pixel's fixed fields, then each custom counter, network and app, are serialized from
		// offset 0 of the shared buffer, so each must fit in bufSize bytes.
		int numBytes = pixel.SerializeNonDynamicData(buf, 0, bufSize);

		AddOutput(buf, 0, numBytes);

		WritePixelCustomCounters(pixel, buf, bufSize);
		WritePixelNetworks(pixel, buf, bufSize);
		WritePixelApps(pixel, buf, bufSize);
	}

	private void WritePixelCustomCounters(WfUxtPixel pixel, byte[] buf, int bufSize) throws IOException {
		WfHashMapIterator<WfUxtCustomCounter, WfUxtCustomCounter> iter = CreateCustomCountersIterator(pixel);

		while (iter.hasNext()) {
			Map.Entry<WfUxtCustomCounter, WfUxtCustomCounter> entry = iter.next();
			WfUxtCustomCounter item = entry.getValue();
			int numBytes = item.Serialize(buf, 0, bufSize);
			AddOutput(buf, 0, numBytes);
		}
	}

	private void WritePixelNetworks(WfUxtPixel pixel, byte[] buf, int bufSize) throws IOException {
		WfHashMapIterator<WfUxtNetwork, WfUxtNetwork> iter = CreateNetworksIterator(pixel);

		while (iter.hasNext()) {
			Map.Entry<WfUxtNetwork, WfUxtNetwork> entry = iter.next();
			WfUxtNetwork item = entry.getValue();
			int numBytes = item.Serialize(buf, 0, bufSize);
			AddOutput(buf, 0, numBytes);
		}
	}

	private void WritePixelApps(WfUxtPixel pixel, byte[] buf, int bufSize) throws IOException {
		WfHashMapIterator<WfUxtApp, WfUxtApp> iter = CreateAppsIterator(pixel);

		while (iter.hasNext()) {
			Map.Entry<WfUxtApp, WfUxtApp> entry = iter.next();
			WfUxtApp item = entry.getValue();
			int numBytes = item.Serialize(buf, 0, bufSize);
			AddOutput(buf, 0, numBytes);
		}
	}

	// ===========================
	// Utils
	// ===========================

	private void AddOutput(byte[] buf, int offset, int numBytes) throws IOException {
		// The CRC is updated with exactly the bytes written, so it covers every byte in the file
		// before the trailing checksum.
		mCrc.update(buf, offset, numBytes);
		mFile.Write(buf, offset, numBytes);
	}

	private void WriteCrc() throws IOException {
		// Written directly rather than through AddOutput, so the checksum does not include itself;
		// the 32-bit CRC value is stored as an Int64.
		mFile.WriteInt64(mCrc.getValue());
	}

	private void Close(FileMgrItf fileMgr, boolean fileMgrIsOpen, WfBinFileWriter file, boolean fileIsOpen, 
						String fullPath, boolean success) {
		// Errors while closing or deleting are ignored, so the exception from Dump, if any, is the
		// one that reaches the caller.
		if (fileIsOpen) {
			try {
				file.Close();
			} catch (IOException e) {
			}
		}

		if (fileMgrIsOpen) {
			// Only a failed Dump deletes fullPath.
			if (!success) {
				try {
					fileMgr.DeleteFile(fullPath);
				} catch (IOException e) {
				}
			}
			// The manager is closed only when its Open call succeeded.
			fileMgr.Close();
		}
		// Cleared on both paths, so AddOutput finds no writer once Dump has returned.
		mFile = null;
	}

	private WfHashMapIterator<WfUxtPixel, WfUxtPixel> CreatePixelIterator() {
		WfHashMapIterator<WfUxtPixel, WfUxtPixel> iter;
		
		HashMap<WfUxtPixel, WfUxtPixel> map = mPixels;
		iter = new WfHashMapIterator<WfUxtPixel, WfUxtPixel>(map);

		return iter;
	}

	private static WfHashMapIterator<WfUxtCustomCounter, WfUxtCustomCounter> CreateCustomCountersIterator(WfUxtPixel pixel) {
		WfHashMapIterator<WfUxtCustomCounter, WfUxtCustomCounter> iter;
		// Iterates the pixel's own map; only the values are serialized.
		HashMap<WfUxtCustomCounter, WfUxtCustomCounter> map = pixel.GetCustomCounters();
		iter = new WfHashMapIterator<WfUxtCustomCounter, WfUxtCustomCounter>(map);
		return iter;
	}

	private static WfHashMapIterator<WfUxtNetwork, WfUxtNetwork> CreateNetworksIterator(WfUxtPixel pixel) {
		WfHashMapIterator<WfUxtNetwork, WfUxtNetwork> iter;
		HashMap<WfUxtNetwork, WfUxtNetwork> map = pixel.GetNetworks();
		iter = new WfHashMapIterator<WfUxtNetwork, WfUxtNetwork>(map);
		return iter;
	}

	private static WfHashMapIterator<WfUxtApp, WfUxtApp> CreateAppsIterator(WfUxtPixel pixel) {
		WfHashMapIterator<WfUxtApp, WfUxtApp> iter;
		HashMap<WfUxtApp, WfUxtApp> map = pixel.GetApps();
		iter = new WfHashMapIterator<WfUxtApp, WfUxtApp>(map);
		return iter;
	}
}
