package com.bratenor.types.loc;

import com.bratenor.lang.WfStringUtils;
import com.bratenor.lang.WfUnknownItf;

/**
 * Geographic coordinates in decimal degrees format.
 */
public class WfCoordinates implements WfUnknownItf
{
	/**
	 * @param aLatitude
	 * @param aLongitude
	 * @return created object
	 * @throws IllegalArgumentException on bad param.
	 */
	public static WfCoordinates Create( double aLatitude, double aLongitude ) throws IllegalArgumentException
	{
		WfCoordinates self = null;
		VerifyValidityOrThrow( aLatitude, aLongitude );
		self = new WfCoordinates(aLatitude, aLongitude);
		return self;
	}
	
	/**
	 * Verify validity of given coordinates input.
	 * @param aLatitude 
	 * @param aLongitude
	 * @throws IllegalArgumentException on bad param.
	 */
	public static void VerifyValidityOrThrow( double aLatitude, double aLongitude ) throws IllegalArgumentException
	{
		String err = GetError(aLatitude, aLongitude);
		if( err != null )
		{
			throw new IllegalArgumentException(err);
		}
	}
	
	/**
	 * Returns the message for the first bad value, with latitude checked before longitude. Bounds
	 * are inclusive, so 90.0 and -180.0 pass.
	 */
	private static String GetError( double aLatitude, double aLongitude )
	{
		//valid range: latitude -90 thru 90, longitude: -180 thru 180
		if( (aLatitude < -90.0) || (aLatitude > 90.0) )
		{
			return "Bad latitude: " + aLatitude;
		}
		if( (aLongitude < -180.0) || (aLongitude > 180.0) )
		{
			return "Bad longitude: " + aLongitude;
		}
		
		// This is the no-error result. VerifyValidityOrThrow throws for any non-null return, so
		// only null counts as valid.
		return WfStringUtils.NullString();
	}

	/**
	 * c'tor
	 * @param aLatitude
	 * @param aLongitude
	 */
	private WfCoordinates( double aLatitude, double aLongitude )
	{
		mLatitude = aLatitude;
		mLongitude = aLongitude;
	}

	/**
	 * Set latitude and longitude, without validation.
	 */
	public void Set( double aLatitude, double aLongitude )  
	{
		// Setters and arithmetic never range-check, unlike Create. For example, latitude 80
		// followed by AddLatitude(20) leaves 100.
		mLatitude = aLatitude;
		mLongitude = aLongitude;
	}

	/**
	 * Set latitude, without validation.
	 */
	public void SetLatitude( double aLatitude )  
	{
		mLatitude = aLatitude;
	}

	public double GetLatitude()
	{
		return mLatitude;
	}

	/**
	 * Set Longitude, without validation.
	 */
	public void SetLongitude( double aLongitude )  
	{
		mLongitude = aLongitude;
	}

	public double GetLongitude()
	{
		return mLongitude;
	}

	/**
	 * Add specified coordinate values.
	 * Useful for vector operations over coordiantes.
	 * @param aCoordinatesToAdd
	 */
	public void Add( WfCoordinates aCoordinatesToAdd )  
	{
		// Component-wise, with no wrap-around. For example, (50, 170) plus (10, 20) gives (60,
		// 190), which is outside the valid longitude range.
		mLatitude += aCoordinatesToAdd.GetLatitude();
		mLongitude += aCoordinatesToAdd.GetLongitude();
	}

	/**
	 * Subtract specified coordinate values.
	 * Useful for vector operations over coordiantes.
	 * @param aCoordinatesToSubtract
	 */
	public void Subtract( WfCoordinates aCoordinatesToSubtract )  
	{
		mLatitude -= aCoordinatesToSubtract.GetLatitude();
		mLongitude -= aCoordinatesToSubtract.GetLongitude();
	}

	/**
	 * Unconditionally add the given delta to the latitude.
	 */
	public void AddLatitude( double aDelta )
	{
		mLatitude += aDelta;
	}

	/**
	 * Unconditionally add the given delta to the longitude.
	 */
	public void AddLongitude( double aDelta )
	{
		mLongitude += aDelta;
	}

	/**
	 * 
	 * @return a copy of this object.
	 */
	public WfCoordinates Clone() 
	{
		// Goes through Create, so cloning a value pushed out of range by Set or Add throws
		// IllegalArgumentException.
		return Create(mLatitude, mLongitude);
	}

	private double mLatitude;
	private double mLongitude;
}
