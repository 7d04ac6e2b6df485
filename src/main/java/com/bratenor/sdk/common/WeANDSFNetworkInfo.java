/*
 * Holds a network's operator and user relationship plus its rank from prioritization, and is the
 * base that search results and WiMAX info extend. Writing puts the runtime class name ahead of the
 * JSON that WeFiParcelable produces, so every read must take the two strings in that same order.
 * The base CREATOR uses the name to choose which class to build. Subclass creators go through
 * readFromParcel instead, which discards the name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;

/**
 * A network (Wi-Fi, cell or WiMAX) as the ANDSF calls see it: its relationship to the operator and
 * the user, and the rank the prioritization gave it. A parcel carries the concrete class name
 * before the fields, so a list of mixed networks reads back with each element's own class.
 */
public class WeANDSFNetworkInfo extends WeFiParcelable
{
	/**
	 * Both relationships start as UNKNOWN rather than null, so an instance made by the no-argument
	 * constructor or by reflection already has them set.
	 */
	private NetworkOperatorRelationship m_operatorRelationship = NetworkOperatorRelationship.UNKNOWN;
	private NetworkUserRelationship m_userRelationship = NetworkUserRelationship.UNKNOWN;
	private int m_priorityRank;
	private int m_substantiallyBetterThan;

	public static final Parcelable.Creator<WeANDSFNetworkInfo> CREATOR = new Parcelable.Creator<WeANDSFNetworkInfo>() {
		public WeANDSFNetworkInfo createFromParcel(Parcel in) {
			try {
				// false skips static initialization. asSubclass fails for a name that is not this
				// class or a subclass, and that failure ends up in the IllegalArgumentException
				// below, as a missing class or constructor does.
				Constructor<?> ctor = Class.forName(in.readString(), false, WeANDSFNetworkInfo.class.getClassLoader())
						.asSubclass(WeANDSFNetworkInfo.class).getDeclaredConstructor();
				// Lets subclasses whose no-argument constructor is not public be built.
				ctor.setAccessible(true);
				WeANDSFNetworkInfo info = (WeANDSFNetworkInfo) ctor.newInstance();
				GsonConvert.readFromJson(in.readString(), info);
				return info;
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}

		public WeANDSFNetworkInfo[] newArray(int size) {
			return new WeANDSFNetworkInfo[size];
		}
	};

	public WeANDSFNetworkInfo() {
	}

	public WeANDSFNetworkInfo(NetworkOperatorRelationship operRelation, NetworkUserRelationship userRelation) {
		m_operatorRelationship = operRelation;
		m_userRelationship = userRelation;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getClass().getName());
		super.writeToParcel(dest, flags);
	}

	@Override
	public void readFromParcel(Parcel in) {
		// Drops the class name so that the next read is the JSON. The instance keeps whatever
		// class its creator made.
		in.readString();
		super.readFromParcel(in);
	}

	public NetworkOperatorRelationship getOperatorRelationship() {
		return m_operatorRelationship;
	}

	public void setOperatorRelationship(NetworkOperatorRelationship operatorRelationship) {
		m_operatorRelationship = operatorRelationship;
	}

	public NetworkUserRelationship getUserRelationship() {
		return m_userRelationship;
	}

	public void setUserRelationship(NetworkUserRelationship userRelationship) {
		m_userRelationship = userRelationship;
	}

	public int getPriorityRank() {
		return m_priorityRank;
	}

	public void setPriorityRank(int priorityRank) {
		m_priorityRank = priorityRank;
	}

	public int getSubstantiallyBetterThan() {
		return m_substantiallyBetterThan;
	}

	public void setSubstantiallyBetterThan(int substantiallyBetterThan) {
		m_substantiallyBetterThan = substantiallyBetterThan;
	}

	@Override
	public String toString() {
		return "oper=" + m_operatorRelationship + ",user=" + m_userRelationship + ",rank=" + m_priorityRank
				+ ",betterThan=" + m_substantiallyBetterThan;
	}
}
