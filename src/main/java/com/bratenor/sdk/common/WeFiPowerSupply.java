/*
 * Power-supply kinds with int codes 0 to 3. fromInt turns a raw int into a constant, and the
 * constant is parceled by name so that CREATOR rebuilds the same constant with valueOf.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the WeFi power supply.
 */
public enum WeFiPowerSupply implements Parcelable {
	/** Battery. */
	BATTERY             (0),
	/** AC. */
	AC     	            (1),
	/** USB. */
	USB                 (2),
	/** Other. */
	OTHER               (3);

	/**
	 * State of the WeFi power supply.
	 * @param supplyPower - the power supply.
	 * @return state of the WeFi power supply.
	 */
	public static WeFiPowerSupply fromInt(final int supplyPower) throws Exception {
		WeFiPowerSupply powerEnum;
        // Only 0, 1 and 2 map to their own constants. Any other value, such as 3, 7 or -1, falls
        // to OTHER, so the body never throws despite the throws clause.
        switch (supplyPower) {
			case 0:  powerEnum = WeFiPowerSupply.BATTERY;
					 break;
            case 1:  powerEnum = WeFiPowerSupply.AC;
                     break;
            case 2:  powerEnum = WeFiPowerSupply.USB;
                     break;
			default: powerEnum = WeFiPowerSupply.OTHER;
		}
		return powerEnum;
	}

	private final int m_Value;

	WeFiPowerSupply(int value) {
		m_Value = value;
    }
	
	public int getValue() {
		return m_Value;
	}

    /**
     * Parcels the name, not the int code, and the Parcelable overload ignores its flags.
     */
    public void writeToParcel(final Parcel out) {
        out.writeString(name());
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	public static final Creator<WeFiPowerSupply> CREATOR = new Creator<WeFiPowerSupply>() {
		public WeFiPowerSupply createFromParcel(final Parcel in) {
			return WeFiPowerSupply.valueOf(in.readString());
		}

		public WeFiPowerSupply[] newArray(int size) {
			return new WeFiPowerSupply[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
