package com.bratenor.infra.os.factories;

/**
 * Holds the process-wide factory of OS objects (Wi-Fi, cell, telephony, connectivity...).
 */
public class OsObjects {

	private static OsObjectsItf s_factory;

	public static void init(OsObjectsItf factory) {
		s_factory = factory;
	}

	public static OsObjectsItf factory() {
		return s_factory;
	}
}
