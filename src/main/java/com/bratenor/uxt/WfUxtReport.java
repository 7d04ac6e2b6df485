/*
 * Holds one report's pixels, keyed by their latitude and longitude indices, plus three lists of
 * string hashes. A caller looks up a pixel by passing any pixel with the wanted indices to
 * GetPixel, and adds new ones with PutPixel.
 */
package com.bratenor.uxt;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.uxt.str.WfUxtStringHash;

import java.util.ArrayList;
import java.util.HashMap;

public class WfUxtReport implements WfUnknownItf
{
	public HashMap<WfUxtPixel, WfUxtPixel> mPixels;

	// string hashes with associated strings
	public ArrayList<WfUxtStringHash>      mBssidStrings;
	public ArrayList<WfUxtStringHash>      mSsidStrings;
	public ArrayList<WfUxtStringHash>      mAppsStrings;
	
	public static WfUxtReport Create()
	{
		WfUxtReport me = new WfUxtReport();
		me.Construct();
		return me;
	}
	
	private WfUxtReport()
	{
	}
	
	private void Construct()
	{
		mPixels = CreatePixelMap();
		mBssidStrings = CreateStringHashList();
		mSsidStrings = CreateStringHashList();
		mAppsStrings = CreateStringHashList();
	}
	
	/**
	 * Returns the stored instance equal to keyPixel, or null if no pixel with those indices is
	 * present.
	 */
	public WfUxtPixel GetPixel(WfUxtPixel keyPixel)
	{
		WfUxtPixel pixel = mPixels.get(keyPixel);
		return pixel;
	}
	
	/**
	 * A pixel with the same indices replaces the existing entry.
	 */
	public void PutPixel(WfUxtPixel pixel)
	{
		mPixels.put(pixel, pixel);
	}
	
	public int NumPixels()
	{
		return mPixels.size();
	}

	// private 

	private static ArrayList<WfUxtStringHash> CreateStringHashList()
	{
		ArrayList<WfUxtStringHash> list = new ArrayList<WfUxtStringHash>();
		return list; 
	}

	private static HashMap<WfUxtPixel, WfUxtPixel> CreatePixelMap()
	{
		HashMap<WfUxtPixel, WfUxtPixel> pixels = new HashMap<WfUxtPixel, WfUxtPixel>();
		return pixels; 
	}
}
