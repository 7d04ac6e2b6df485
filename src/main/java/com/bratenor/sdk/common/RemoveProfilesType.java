/*
 * Four profile-removal kinds with codes 0 to 3, read through getRemoveProfilesType. No
 * code-to-constant lookup is declared, and parceling goes by constant name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum RemoveProfilesType implements Parcelable
{
	REMOVE_UNKNOWN(0),
    REMOVE_ALL(1),
    REMOVE_OPEN(2),
    REMOVE_WEFI(3);

    private int m_removProfilesType;
    private RemoveProfilesType(int removeType) { m_removProfilesType = removeType; }
    public int getRemoveProfilesType() { return m_removProfilesType; }

	@Override
	  public int describeContents() {
	    return 0;
	  }

	  public void writeToParcel(Parcel out) {
		out.writeString(name());
	  }

	  @Override
	  public void writeToParcel(Parcel dest, int flags) {
	    writeToParcel(dest);
	  }

	  public static final Parcelable.Creator<RemoveProfilesType> CREATOR = new Parcelable.Creator<RemoveProfilesType>()
			  {
	    public RemoveProfilesType createFromParcel(Parcel in) {
	      // Reads back the name that writeToParcel wrote; the integer code is never parceled.
	      return RemoveProfilesType.valueOf(in.readString());
	    }

	    public RemoveProfilesType[] newArray(int size) {
	      return new RemoveProfilesType[size];
	    }
	  };
}
