/*
 * Three client modes with codes 0 to 2, convertible from an int through fromInt or from a flag
 * through fromBoolean, and parceled by constant name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum ProvisionClientMode implements Parcelable
{
    ACTIVE_MODE(0),
    MONITOR_MODE(1),
    DONT_CARE(2);

    private int m_val;
    private ProvisionClientMode(int val) { m_val = val; }
    public int value() { return m_val; }

    /**
     * Unlike fromInt in the other enums here, this throws a checked Exception, so every caller
     * must catch or declare it.
     */
    public static ProvisionClientMode fromInt(int val) throws Exception
    {
        ProvisionClientMode mode;

        switch (val) {
            case 0:
                mode = ACTIVE_MODE;
                break;
            case 1:
                mode = MONITOR_MODE;
                break;
            case 2:
                mode = DONT_CARE;
                break;
            default:
                throw new Exception("Can't convert value "+val+" to ProvisionClientMode");
        }
        return mode;
    }

    public static ProvisionClientMode fromBoolean(boolean val)
    {
        // true gives MONITOR_MODE and false gives ACTIVE_MODE; DONT_CARE cannot come from a flag.
        return (val ? MONITOR_MODE : ACTIVE_MODE);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out)
    {
        out.writeString(name());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        writeToParcel(dest);
    }

    public static final Parcelable.Creator<ProvisionClientMode> CREATOR = new Parcelable.Creator<ProvisionClientMode>()
    {
        public ProvisionClientMode createFromParcel(Parcel in)
        {
            // The name read must match a constant exactly, for example "MONITOR_MODE"; a stored
            // code such as 1 would not parse.
            return ProvisionClientMode.valueOf(in.readString());
        }

        public ProvisionClientMode[] newArray(int size)
        {
            return new ProvisionClientMode[size];
        }
    };
}
