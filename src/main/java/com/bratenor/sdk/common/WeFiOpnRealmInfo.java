/*
 * Holds one realm entry: its id, display name, user name, password and two credential flags.
 * Fields are filled through setters and parcelled through the inherited WeFiParcelable reading.
 * Instances sort by display name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WeFiOpnRealmInfo extends WeFiParcelable implements Comparable<WeFiOpnRealmInfo>, Parcelable
{
    private String m_realmId;    
    private String m_realmDisplayName;
    private String m_userName;
    private String m_password;
    /**
     * Set by callers independently of the user name and password. Nothing here keeps the two flags
     * consistent with each other or with those fields.
     */
    private boolean m_hasCredentials;
    private boolean m_hasCorrectCredentials;
    
    public WeFiOpnRealmInfo()
    {    
        
    }
    
    /**
     * Used only by CREATOR; restoring the fields is left to the inherited readFromParcel.
     */
    private WeFiOpnRealmInfo(Parcel in)
    {
        readFromParcel(in);
    }
    
    /** @see #m_realmId */
    public String getRealmId()
    {
        return m_realmId;
    }
    
    public void setRealmId(String realmId)
    {
        this.m_realmId = realmId;
    }
    
    /** @see #m_realmDisplayName */
    public String getRealmDisplayName()
    {
        return m_realmDisplayName;
    }
    
    public void setRealmDisplayName(String realmDisplayName)
    {
        this.m_realmDisplayName = realmDisplayName;
    }
    
    public String getUserName()
    {
        return this.m_userName;
    }
    
    public void setUserName(String name)
    {
        this.m_userName = name;
    }
    
    public String getPassword()
    {
        return this.m_password;
    }
    
    public void setPassword(String password)
    {
        this.m_password = password;
    }
    
    public boolean hasCredentials()
    {
        return this.m_hasCredentials;
    }
    
    public void setHasCredentials(boolean value)
    {
        this.m_hasCredentials = value;
    }
        
    public boolean hasCorrectCredentials()
    {
        return m_hasCorrectCredentials;
    }
    
    public void setHasCorrectCredentials(boolean value)
    {
        this.m_hasCorrectCredentials = value;
    }
    
    /**
     * Prints the realm id, display name and has-credentials flag; the user name and password are
     * left out of the string.
     */
    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder();
        str.append("realm=");
        str.append(m_realmId);
        str.append(" realmDisplayName=");
        str.append(m_realmDisplayName);
        str.append("has Credentials=");
        str.append(m_hasCredentials);
        
        return str.toString();
    }
    
    public static final Parcelable.Creator<WeFiOpnRealmInfo> CREATOR =
            new Parcelable.Creator<WeFiOpnRealmInfo>() {
                public WeFiOpnRealmInfo createFromParcel(Parcel in) {
                    return new WeFiOpnRealmInfo(in);
                }

                public WeFiOpnRealmInfo[] newArray(int size) {
                    return new WeFiOpnRealmInfo[size];
                }
            };

    /**
     * Orders by display name with case-sensitive String ordering, so "Zeta" sorts before "alpha"
     * because uppercase letters come first. A null display name on either side throws
     * NullPointerException, as does a null argument.
     */
    public int compareTo(WeFiOpnRealmInfo another)
    {
        String otherDisplayName = another.getRealmDisplayName();
        
        return m_realmDisplayName.compareTo(otherDisplayName);
    }
}
