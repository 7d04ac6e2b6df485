package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;

/**
 * A statistics event sent by a client to the engine. Its type tells which event class it is. A
 * parcel carries the event's class name before its fields, so the creator rebuilds the same class.
 */
public interface WeFiStatEventsITF extends Parcelable
{
	WeFiStatisticsEventType getType();

	Parcelable.Creator<WeFiStatEventsITF> CREATOR = new Parcelable.Creator<WeFiStatEventsITF>() {
		public WeFiStatEventsITF createFromParcel(Parcel in) {
			try {
				Class<? extends WeFiStatEventsITF> cls = Class.forName(in.readString(), false,
						WeFiStatEventsITF.class.getClassLoader()).asSubclass(WeFiStatEventsITF.class);
				Constructor<?> ctor = cls.getDeclaredConstructor();
				ctor.setAccessible(true);
				WeFiStatEventsITF event = (WeFiStatEventsITF) ctor.newInstance();
				GsonConvert.readFromJson(in.readString(), event);
				return event;
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}

		public WeFiStatEventsITF[] newArray(int size) {
			return new WeFiStatEventsITF[size];
		}
	};
}
