package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiSdkStateChangedEvents implements Parcelable  {
	 /**
     * Connection state of all Data connections (GPRS/EDGE/UMTS and others) has changed.
     * Connection state CAN be one of the following:
     * PhoneConstants.DataState.CONNECTED
     * PhoneConstants.DataState.DISCONNECTED
     */
    CellDataStateChanged(0),

    /**
     * Data network type of the mobile device has changed. Data network type can be one of the following:
     * TelephonyManager.PHONE_TYPE_CDMA
     * TelephonyManager.PHONE_TYPE_GSM
     * TelephonyManager.PHONE_TYPE_NONE
     * TelephonyManager.PHONE_TYPE_O
     */
    CellPhoneTypeChanged(1),

    /**
     * Indicates that the type of the Cell data connection has changed. Root cause is usually a type switch from 3G to EDGE and vice versa.
     * Specific type information is available in the following broadcast bundle parameters:
     * first parameter (boolean fromWefi) - true when switching to type Wefi and false on any other type
     * second parameter (float throughput) - the mobile connection throughput per second
     */
    CellTypeChanged(2),

    /**
     * Service state of the Cell connection has changed. Service state can be one of following:
     * ServiceState.STATE_EMERGENCY_ONLY
     * ServiceState.STATE_IN_SERVICE
     * ServiceState.STATE_POWER_OFF
     * ServiceState.STATE_OUT_OF_SERVICE
     */
    CellServiceStateChanged(3),

    /**
     * WiMax state has changed.Received on WiMax supporting devices only.
     */
    WiMaxtateChanged(4),

    /**
     * Phone entered or exit airplane mode.
     */
    AirplaneModeChanged(5),

    /**
     * Cell signal strength has changed.
     * Signal strength can be one of the following:
     * SignalStrength.NUM_SIGNAL_STRENGTH_BINS - many signal bars level and exceptions (no service, no signal)
     * narrow.signal - 0 to 100
     */
    CellSignalStrengthChanged(6),

    /**
     * Event when NetworkInfo.getState() == State.DISCONNECTED or
     * NetworkInfo.getState() == State.CONNECTED. completes receiving broadcast
     * message with action Intent.ACTION_CONNECTIVITY_CHANGE
     */
    DataAvailableChanged(7),

    /**
     * Event when an UGM related set of maps just finished downloading/update
     */
    UGMUpdateFinished(8);
    

    /**
     * Code used by fromInt and value(). Adding a constant needs a matching case in fromInt, or
     * fromInt throws for its code.
     */
    private int m_val;
    private WeFiSdkStateChangedEvents(int val) {
        this.m_val=val;
    }
     /**
      * Inverse of value() for 0-8. Any other int throws UnsupportedOperationException, so every
      * caller passing a code from outside this enum must be ready for it.
      */
     public static WeFiSdkStateChangedEvents fromInt(final int val){
        switch (val) {
        case 0: return CellDataStateChanged;
        case 1: return CellPhoneTypeChanged;
        case 2: return CellTypeChanged;
        case 3: return CellServiceStateChanged;
        case 4: return WiMaxtateChanged;
        case 5: return AirplaneModeChanged;
        case 6: return CellSignalStrengthChanged;
        case 7: return DataAvailableChanged;
        case 8: return WeFiSdkStateChangedEvents.UGMUpdateFinished;

        default:
        	 // Unlike WeFiPowerSupply.fromInt, there is no fallback constant here.
        	 throw new UnsupportedOperationException("Can't convert " + val + " to WeFiSdkStateChangedEvents value");
        }
    }
     
    /**
     * The accessor is value(), not getValue() as in the sibling enums.
     */
    public int value(){
    	return m_val;
    }

    /**
     * Parcelled by name, so fromInt plays no part in parcelling. Renaming a constant such as
     * WiMaxtateChanged breaks unparcelling in a peer still using the old name.
     */
    public void writeToParcel(final Parcel out) {
        out.writeString(name());
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	public static final Creator<WeFiSdkStateChangedEvents> CREATOR = new Creator<WeFiSdkStateChangedEvents>() {
		public WeFiSdkStateChangedEvents createFromParcel(final Parcel in) {
			return WeFiSdkStateChangedEvents.valueOf(in.readString());
		}

		public WeFiSdkStateChangedEvents[] newArray(int size) {
			return new WeFiSdkStateChangedEvents[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
