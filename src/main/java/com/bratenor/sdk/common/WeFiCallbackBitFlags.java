/*
 * Gives each callback kind its own bit so that a set of callbacks can be held in one long mask,
 * with NONE as the empty mask and ALL with every bit set. Constants are parceled by name and
 * restored with valueOf, not by their bit value.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiCallbackBitFlags implements Parcelable {
    NONE (0x0000000000000000L),
    /**
     * Each shift is evaluated as an int and then widened to long, so these flags use bits 0
     * through 30; onGetFileListResponse, for instance, is 1073741824.
     */
    onRequestStatusChanged (1<<0),
    onWeFiSdkServiceVersionReceived (1<<1),
    onGetTechInfo (1<<2),
    onWeFiAutoModeChangedBasic (1<<3),
    onInitReplyBasic (1<<4),
    onInternetSearchEndedBasic (1<<5),
    onWeFiBasicStateReceived (1<<6),
    onInitReplyExtended (1<<7),
    onWeFiAutoModeChangedExtended (1<<8),
    onInternetSearchEndedExtended (1<<9),
    onConnectionStateChanged (1<<10),
    onApListRefreshed (1<<11),
    onApListRefreshedNoChange (1<<12),
    onConnectRequestEnded (1<<13),
    onPasswordSet (1<<14),
    onWeFiExtendedStateReceived (1<<15),
    onWiFiStateChanged (1<<16),
    onServiceDisconnected (1<<17),
    onExtendedStateChanged (1<<18),
    onGetWeANDSFSetting (1<<19),
    onGetProfileListResponse (1<<20),
    onServerStateChanged (1<<21),
    onFilterScanList (1<<22),
    onApAffinityChanged (1<<23),
    onCommCacheStateChanged (1<<24),
    onCommCacheFileDownloaded (1<<25),
    onRealmListUpdate (1<<26),
    onOperationModeResponse (1<<27),
    onWeANDSFSearchResponse (1<<28),
    onPrioritizeNetworksResponse (1<<29),
    onGetFileListResponse (1<<30),
    /**
     * All 64 bits are set, so ANDing ALL with any flag's value returns that flag's value
     * unchanged.
     */
    ALL (0xFFFFFFFFFFFFFFFFL);

    public static final Creator<WeFiCallbackBitFlags> CREATOR = new Creator<WeFiCallbackBitFlags>() {
        public WeFiCallbackBitFlags createFromParcel(Parcel aIn) {
            return WeFiCallbackBitFlags.valueOf(aIn.readString());
        }

        public WeFiCallbackBitFlags[] newArray(int aSize) {
            return new WeFiCallbackBitFlags[aSize];
        }
    };

    public void writeToParcel(Parcel aOut) {
        aOut.writeString(name());
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
        writeToParcel(aDest);        
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private final long m_Value;

    WeFiCallbackBitFlags(long aVal) {
        m_Value = aVal;
    }

    /**
     * Flags combine by ORing their values; for example, onGetTechInfo and onPasswordSet give 4 |
     * 16384 = 16388.
     */
    public long getValue() {
        return this.m_Value;
    }
}
