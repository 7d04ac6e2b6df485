/*
 * Stores a center point and a radius that may be zero but never negative; GetCenter and SetCenter
 * both copy the point.
 */
package com.bratenor.types.loc;

import com.bratenor.lang.WfUnknownItf;

public class WfVicinity implements WfUnknownItf
{
	public static WfVicinity Create( WfCoordinates aCenter, double aRadius )
	{
		WfVicinity self = new WfVicinity(); 
		self.SetCenter(aCenter);
		self.SetRadius(aRadius);
		return self;
	}

	private WfVicinity()
	{
	}
	
	public WfCoordinates GetCenter()
	{
		return mCenter.Clone();
	}

	public void SetCenter( WfCoordinates aCenter )
	{
		// Clone validates ranges, so a center pushed out of range by the unchecked setters throws
		// IllegalArgumentException here.
		mCenter = aCenter.Clone();
	}

	public double GetRadius()
	{
		return mRadius;
	}

	public void SetRadius( double aRadius )
	{
		if( aRadius < 0 )
		{
			throw new IllegalArgumentException("WfVicinity: Negative radius");
		}
		mRadius = aRadius;
	}

	WfCoordinates mCenter;
	double mRadius;
}
