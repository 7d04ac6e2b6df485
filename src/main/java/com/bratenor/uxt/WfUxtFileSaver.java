package com.bratenor.uxt;

import com.bratenor.logger.WfLog;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.types.pkg.WfPackageItf;
import com.bratenor.types.uxt.TUxtOs;
import com.bratenor.uxt.str.WfUxtStringHash;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

//! Gets pixels data and saves it to disk as a UXT file.
/*!
 * This class uses: 
 * - WfUxtFileCreator to create and write a UXT file containing all given pixels
 * - WfUxtFileUploader to upload that file.
 * Everything is executed in a single long operation.
 */
public class WfUxtFileSaver implements WfAsyncItf {

	// ===========================
	// Constants
	// ===========================

	private static final String module = "UXT";

	// ===========================
	// Data Members
	// ===========================

	private String mFullPath;
	private long mStartTimestamp;
	private long mEndTimestamp;
	private String mUeid;
	private String mVendor;
	private String mModel;
	private String mOsVersion;
	private TUxtOs mOs;
	private String mHomeCarrier;
	private ArrayList<WfPackageItf> mPackages;
	private HashMap<WfUxtPixel, WfUxtPixel> mPixels;
	// Members used to save a single copy of all strings written in the file
	// These lists of strings are reused by each pixel
	private ArrayList<WfUxtStringHash> mBssidStrings;
	private ArrayList<WfUxtStringHash> mSsidStrings;

	// Accumulated apps found in all pixels.
	private ArrayList<WfUxtStringHash> mAppNames;

	WfUxtFileUploader mUploader;

	// ===========================
	// Implementation
	// ===========================

	public static WfUxtFileSaver Create(String fullPath, long startTimestamp, long endTimestamp,
			String ueid, String vendor, String model,
			String osVersion, TUxtOs os, String homeCarrier,
			HashMap<WfUxtPixel, WfUxtPixel> pixels, ArrayList<WfPackageItf> packages, 
			ArrayList<WfUxtStringHash> bssidStrings, 
			ArrayList<WfUxtStringHash> ssidStrings,
            ArrayList<WfUxtStringHash> appNames, 
			WfUxtFileUploader uploader) {
		// Only stores the arguments; no work happens until StartLongOperation.
		WfUxtFileSaver self = new WfUxtFileSaver(fullPath, startTimestamp, endTimestamp, ueid, vendor, model, 
			osVersion, os, homeCarrier, pixels, packages, bssidStrings, ssidStrings, appNames, uploader);
		return self;
	}

	private WfUxtFileSaver(String fullPath, long startTimestamp, long endTimestamp,
			String ueid, String vendor, String model,
			String osVersion, TUxtOs os, String homeCarrier,
			HashMap<WfUxtPixel, WfUxtPixel> pixels, ArrayList<WfPackageItf> packages, 
			ArrayList<WfUxtStringHash> bssidStrings, 
			ArrayList<WfUxtStringHash> ssidStrings,
            ArrayList<WfUxtStringHash> appNames, 
            WfUxtFileUploader uploader) {
		mFullPath = fullPath;
		mStartTimestamp = startTimestamp;
		mEndTimestamp = endTimestamp;
		mUeid = ueid;
		mVendor = vendor;
		mModel = model;
		mOsVersion = osVersion;
		mOs = os;
		mHomeCarrier = homeCarrier;
		mPackages = packages;
		mPixels = pixels;
		mBssidStrings = bssidStrings;
		mSsidStrings = ssidStrings;
		mAppNames = appNames;
		mUploader = uploader;
	}

	@Override
	public int StartLongOperation() {
		int threadExitCode = 1;
		// The creator is built here, so package splitting runs within the long operation, not at
		// Create.
		WfUxtFileCreator fileCreator = WfUxtFileCreator.Create(mPackages, mStartTimestamp, mEndTimestamp,
                   mUeid, mVendor, mModel, mOsVersion, mOs, 
				   mHomeCarrier, mPixels, mBssidStrings,
                   mSsidStrings, mAppNames);

		// The level check skips building the message unless logging is at level 4 or above.
		if (WfLog.mLevel >= 4) {
			WfLog.Debug(module, new StringBuilder("Creating UXT file: ").append(mFullPath));
		}
		try {
			// create the file
			fileCreator.Dump(mFullPath);
			// send it to the uploader
			UploadFile(mFullPath);
			// indicate everything went ok
			threadExitCode = 0;
		} catch (IOException e) {
			// Only IOException is caught; other throwables from Dump leave this method, after the
			// partial file was deleted.
			if (WfLog.mLevel >= 1) {
				WfLog.Err(module, new StringBuilder("Failed to save UXT file ").append(mFullPath).append(": ")
						.append(e.toString()));
			}
		}
		
		// Exit code is 0 when the file was saved and handed to the uploader, 1 otherwise.
		return threadExitCode;
	}

	private void UploadFile(String fileName) {
		mUploader.UploadFile(fileName);
	}
}
