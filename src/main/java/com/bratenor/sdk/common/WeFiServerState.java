/*
 * States of the exchange with the server, coded 0 to 8 in declaration order so that getValue()
 * equals ordinal(). They are parceled by name for CREATOR to rebuild with valueOf.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiServerState implements Parcelable {

    NONE                           (0),
    SEND_ACCESS                    (1),
    SEND_REGISTER                  (2),
    SEND_CONNECT                   (3),
    SEND_TOPOLOGY                  (4),
    SEND_BEHAVIOR                  (5),
    SESSION_EXPIRED                (6),
    LAST_PACKET_FAILED             (7),
    CONVERSATION_SUCCEEDED         (8);

    private final int m_Value;

    WeFiServerState(int value) {
        m_Value = value;
    }

    public int getValue() {
        return m_Value;
    }

    /**
     * Writes name() only. valueOf on the reading side throws IllegalArgumentException for a name
     * it does not declare, so both sides need matching constants.
     */
    public void writeToParcel(final Parcel out) {
        out.writeString(name());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest);
    }

    public static final Creator<WeFiServerState> CREATOR = new Creator<WeFiServerState>() {
        public WeFiServerState createFromParcel(final Parcel in) {
            return WeFiServerState.valueOf(in.readString());
        }

        public WeFiServerState[] newArray(int size) {
            return new WeFiServerState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
