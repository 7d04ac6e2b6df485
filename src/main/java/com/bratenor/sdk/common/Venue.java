/*
 * Holds one place from a venue search: id, name, verified flag, the raw JSON item, one Location
 * and a list of Categories, all kept as the search's strings. The search side fills it through the
 * setters, setLocation and addCategory. CREATOR rebuilds one from a parcel by filling an empty
 * Venue through readFromParcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A place found by a venue search, with its location and categories, and the search's raw JSON
 * item that a user-generated venue update sends on.
 */
public class Venue extends WeFiParcelable
{
	private String m_id;
	private String m_name;
	private String m_verified;
	private String m_jsnItem;
	private Location m_location;
	/**
	 * Starts as an empty list, so addCategory works on a new Venue and toString prints [] when no
	 * category was added.
	 */
	private List<Category> m_categories = new ArrayList<Category>();

	public static final Parcelable.Creator<Venue> CREATOR = new Parcelable.Creator<Venue>() {
		public Venue createFromParcel(Parcel in) {
			Venue res = new Venue();
			res.readFromParcel(in);
			return res;
		}

		public Venue[] newArray(int size) {
			return new Venue[size];
		}
	};

	public void setId(String id) {
		m_id = id;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public void setVerified(String verified) {
		m_verified = verified;
	}

	public String getJsnItem() {
		return m_jsnItem;
	}

	public void setJsnItem(String jsnItem) {
		m_jsnItem = jsnItem;
	}

	public Location getLocation() {
		return m_location;
	}

	/**
	 * Replaces any earlier location; every value stays the string it was given, with no parsing of
	 * coordinates or distance.
	 */
	public void setLocation(String address, String city, String state, String postalCode, String lat, String lng,
			String distance) {
		m_location = new Location(address, city, state, postalCode, lat, lng, distance);
	}

	/**
	 * Appends, so a category added twice is listed twice.
	 */
	public void addCategory(String id, String name, String icon, String primary) {
		m_categories.add(new Category(id, name, icon, primary));
	}

	@Override
	public String toString() {
		return "id=" + m_id + ",name=" + m_name + ",verified=" + m_verified + ",loc=" + m_location + ",cats=" + m_categories;
	}

	/**
	 * Address and coordinates of a venue, as the search gave them.
	 */
	public static class Location {
		private String m_address;
		private String m_city;
		private String m_state;
		private String m_postalCode;
		private String m_lat;
		private String m_lng;
		private String m_distance;

		public Location(String address, String city, String state, String postalCode, String lat, String lng,
				String distance) {
			m_address = address;
			m_city = city;
			m_state = state;
			m_postalCode = postalCode;
			m_lat = lat;
			m_lng = lng;
			m_distance = distance;
		}

		public String getDistance() {
			return m_distance;
		}

		@Override
		public String toString() {
			// Coordinates go in parentheses, e.g. ("1
			// Main","Springfield","IL","62701","39.8","-89.6","120") prints 1
			// Main,Springfield,IL,62701,(39.8,-89.6),120.
			return m_address + "," + m_city + "," + m_state + "," + m_postalCode + ",(" + m_lat + "," + m_lng + "),"
					+ m_distance;
		}
	}

	/**
	 * A category of a venue.
	 */
	public static class Category {
		private String m_id;
		private String m_name;
		private String m_icon;
		private String m_primary;

		public Category(String id, String name, String icon, String primary) {
			m_id = id;
			m_name = name;
			m_icon = icon;
			m_primary = primary;
		}

		@Override
		public String toString() {
			// Only the name is printed, so the list in Venue.toString shows names such as [Cafe,
			// Bakery].
			return m_name;
		}
	}
}
