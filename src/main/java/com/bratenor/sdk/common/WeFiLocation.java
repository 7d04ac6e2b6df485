/*
 * Holds one position fix (coordinates, accuracy, speed, bearing, source and two timestamps) and
 * moves it between processes as a Parcelable built on the inherited WeFiParcelable reading. An
 * instance is filled either from an Android Location or field by field through the setters.
 * Building from a Location also maps the provider name to a WeFiLocationSource and stamps the
 * current time. shallowCloneInto copies every field onto another instance.
 */
package com.bratenor.sdk.common;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeFiTimeType;

public class WeFiLocation extends WeFiParcelable implements Parcelable
{
	private double m_lat;
	private double m_long;
	private WeFiLocationSource m_locationSource;
	private long m_originalTime;
	private long m_weFiTime;
	private float m_accuracy;
	private float m_speed;
	private float m_bearing;

	/**
	 * Leaves every number at zero and the source null; the source has no public setter.
	 */
	public WeFiLocation()
	{

	}

	/**
	 * Copies the fix values out of the Location, so later changes to that Location do not reach
	 * this object, and derives the source from the provider name.
	 */
	public WeFiLocation(Location location)
	{
		m_lat = location.getLatitude();
		m_long = location.getLongitude();
		m_originalTime = location.getTime(); // time reported by the location itself
		m_weFiTime = System.currentTimeMillis(); // wefi time is "now"
		m_accuracy = location.getAccuracy();
		m_speed = location.getSpeed();
		m_bearing = location.getBearing();
		String providerName = location.getProvider();
		setLocationSource(providerName);
	}
	
	/**
	 * Overwrites every field of the target with this instance's values. The source field is
	 * assigned directly because its only setter is private and takes a provider name. A null
	 * target is ignored.
	 */
	public void shallowCloneInto(WeFiLocation wefiLocation)
	{
		if (null != wefiLocation)
		{
			wefiLocation.setLatitude(getLatitude());
			wefiLocation.setLongitude(getLongitude());
			wefiLocation.m_locationSource = getLocationSource();
			wefiLocation.setOriginalTime(getOriginalTime());
			wefiLocation.setWeFiTime(getWeFiTime());
			wefiLocation.setAccuracy(getAccuracy());
			wefiLocation.setSpeed(getSpeed());
			wefiLocation.setBearing(getBearing());
		}
	}

	/**
	 * Example: "fused" or "GPS" in any letter case give GPS. "network", "passive" or a null
	 * provider give NETWORK, because equalsIgnoreCase returns false for null.
	 */
	private void setLocationSource(String providerName)
	{
		// the other providers from the location manger are mapped to network
		if (LocationManager.NETWORK_PROVIDER.equalsIgnoreCase(providerName))
		{
			m_locationSource = WeFiLocationSource.NETWORK;
		}
		else if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(providerName))
		{
			m_locationSource = WeFiLocationSource.GPS;
		}
		else if ("fused".equalsIgnoreCase(providerName))
		{
			m_locationSource = WeFiLocationSource.GPS;
		}
		else
		// default (unknown)
		{
			m_locationSource = WeFiLocationSource.NETWORK;
		}
	}

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append("{");
		result.append("lat: ").append(m_lat);
		result.append(",lng: ").append(m_long);
		result.append(",Src=").append(m_locationSource);
		// Both timestamps are formatted through WeFiTimeType from epoch milliseconds; accuracy,
		// speed and bearing are left out of the string.
		result.append(",WTime=").append(WeFiTimeType.TIME_MS.gmtTimeFromUtcMillis(m_weFiTime));
		result.append(",OTime=").append(WeFiTimeType.TIME_MS.gmtTimeFromUtcMillis(m_originalTime));
		result.append("}");

		return result.toString();
	}
	
	// Start: Getters and Setters for all the members

	/** @see #m_lat */
	public double getLatitude()
	{
		return m_lat;
	}

	public void setLatitude(double lat)
	{
		this.m_lat = lat;
	}

	/** @see #m_long */
	public double getLongitude()
	{
		return m_long;
	}

	public void setLongitude(double lon)
	{
		this.m_long = lon;
	}

	/** @see #m_locationSource */
	public WeFiLocationSource getLocationSource()
	{
		return m_locationSource;
	}

	/** @see #m_originalTime */
	public long getOriginalTime()
	{
		return m_originalTime;
	}

	public void setOriginalTime(long originalTime)
	{
		this.m_originalTime = originalTime;
	}

	/** @see #m_weFiTime */
	public long getWeFiTime()
	{
		return m_weFiTime;
	}

	public void setWeFiTime(long weFiTime)
	{
		this.m_weFiTime = weFiTime;
	}

	/** @see #m_accuracy */
	public float getAccuracy()
	{
		return m_accuracy;
	}

	public void setAccuracy(float accuracy)
	{
		this.m_accuracy = accuracy;
	}

	/** @see #m_speed */
	public float getSpeed()
	{
		return m_speed;
	}

	public void setSpeed(float speed)
	{
		this.m_speed = speed;
	}

	/** @see #m_bearing */
	public float getBearing()
	{
		return m_bearing;
	}

	public void setBearing(float bearing)
	{
		this.m_bearing = bearing;
	}

	// End: Getters and Setters for all the members

	// Start: Parcelable interface supporting code.

	public static final Parcelable.Creator<WeFiLocation> CREATOR = new Parcelable.Creator<WeFiLocation>()
	{
		public WeFiLocation createFromParcel(Parcel in)
		{
			return new WeFiLocation(in);
		}

		public WeFiLocation[] newArray(int size)
		{
			return new WeFiLocation[size];
		}
	};

	/**
	 * Used only by CREATOR; restoring the fields is left entirely to the inherited readFromParcel.
	 */
	private WeFiLocation(Parcel in)
	{
		readFromParcel(in);
	}
	// End: Parcelable interface supporting code.
}
