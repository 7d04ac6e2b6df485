/*
 * Request kinds, each with a fixed int code, parceled as the constant's name so both sides resolve
 * it with valueOf. The codes are not contiguous, so getValue() and ordinal() differ for later
 * constants.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiRequests implements Parcelable {

	BIND									(0),
	INIT									(1),
	UNREGISTER								(2),
	GET_INTERNET_OVER_WIFI					(3),
	RELEASE_INTERNET_OVER_WIFI				(4),
	/**
	 * Code 5 is skipped, so from here on getValue() is one more than ordinal():
	 * GET_WEFI_BASIC_STATE has ordinal 5 and value 6.
	 */
	GET_WEFI_BASIC_STATE 			        (6),
	TURN_WIFI_ON							(7),
	TURN_WIFI_OFF							(8),
	TURN_AUTO_MODE_ON						(9),
	TURN_AUTO_MODE_OFF						(10),
	CONNECT									(11),
	CONNECT_WITH_PASSWORD					(12),
	SCAN_REFRESH							(13),
	RESET_WEFI_CACHE						(14),
	SAVE_REALM_CREDENTIALS					(15),
	FIND_WIFI_BY_CURRENT_LOCATION			(16),
	GET_WEFI_SDK_SERVICE_VERSION			(17),
	/**
	 * Code 18 is also skipped, widening the gap to two: GET_WEFI_EXTENDED_STATE has ordinal 17 and
	 * value 19.
	 */
	GET_WEFI_EXTENDED_STATE                 (19),
	GET_WEFI_MEASUREMENT		            (20),
	REMOVE_PROFILES			                (21),
	FORGET_AP			                    (22),
	CREATE_PROFILE			                (23),
	FORCE_SERVER_TALK			            (24),
	QUIT_WEFI						        (25),
	KILL_WEFI_PROCESS                       (26),
	SET_WEFI_PROPERTY           			(27),
	FILTER_WEFI_SCAN_LIST       			(28),
	INTERNAL_CMD		        			(29),
	STATISTICS_EVENT                        (30),
	UGM_VENUE_WEB_UPDATE           			(31),
	SEND_LOG_FILE				            (32),
	REQUEST_REALM_INFO				        (33),
	SET_OPERATION_MODE	                    (34),
	RETRIEVE_NETWORK_INFO					(35),
	SEARCH_NETWORKS_IN_VICINITY				(36),
	PRIORITIZE_NETWORKS						(37),
	UPDATE_DATA_COUNT                       (38),
    OPEN_FILE               			    (39),
    SET_MOCK_CELL_LOCATION                  (40),
    SEND_ALL_ERRORS							(41);

	private final int m_Value;

	WeFiRequests(final int value) {
		m_Value = value;
	}

	public int getValue() {
		return m_Value;
	}

    /**
     * Only the name is written, so the gaps in the codes do not affect parceling, but renaming or
     * removing a constant breaks valueOf on the reading side.
     */
    public void writeToParcel(final Parcel out) {
        out.writeString(name());
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	public static final Creator<WeFiRequests> CREATOR = new Creator<WeFiRequests>() {
		public WeFiRequests createFromParcel(final Parcel in) {
			return WeFiRequests.valueOf(in.readString());
		}

		public WeFiRequests[] newArray(int size) {
			return new WeFiRequests[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
