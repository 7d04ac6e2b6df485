package com.bratenor.core.impl;

import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;

/**
 * A possible connection: an access point or a cellular connection.
 */
public class ConnPickerItem implements ConnPickerItemItf {
    /**
     * Which of the two references is set depends on the Create overload used. None of the
     * overloads checks that the type matches the object supplied.
     */
    TConnPickerItemType mType;  /// Kind of item
    AccessPointItf mAccessPoint;/// AP to connect to if type is either ITT_NORMAL_AP or ITT_UNLIKELY_AP.
    WfCellItf mCellular;        /// Cellular info if applicable.

    /**
     * Create a pick that has no AccessPoint and no cellular connection
     */
    static public ConnPickerItem Create(TConnPickerItemType type) {
        // Used for item types that carry neither an access point nor a cellular connection.
        AccessPointItf accessPoint = null;
        WfCellItf cellular = null;
        ConnPickerItem self = new ConnPickerItem(type, accessPoint, cellular);

        return self;
    }

    /**
     * Create a pick with access point and no cellular connection
     */
    static public ConnPickerItem Create(TConnPickerItemType type, AccessPointItf accessPoint) {
        WfCellItf cellular = null;
        ConnPickerItem self = new ConnPickerItem(type, accessPoint, cellular);

        return self;
    }

    /**
     * Create a pick with cellular connection and no access point
     */
    static public ConnPickerItem Create(TConnPickerItemType type, WfCellItf cellular) {
        AccessPointItf accessPoint = null;
        ConnPickerItem self = new ConnPickerItem(type, accessPoint, cellular);

        return self;
    }

    private ConnPickerItem(TConnPickerItemType type,
                           AccessPointItf accessPoint,
                           WfCellItf cellular) {
        mType = type;
        mAccessPoint = accessPoint;
        mCellular = cellular;
    }

    /**
     * What sort of item is this?
     */
    @Override
    public TConnPickerItemType GetType() {
        return mType;
    }

    /**
     * Returns the access point, if any
     */
    @Override
    public AccessPointItf GetAccessPoint() {
        return mAccessPoint;
    }

    /**
     * Cellular connection information
     */
    @Override
    public WfCellItf GetCellular() {
        return mCellular;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("");
        sb.append(mType).append(", ");

        // Dereferences mCellular without a check, so ITT_CELLULAR items must be built with the
        // cellular overload and a non-null cell.
        if (mType == TConnPickerItemType.ITT_CELLULAR) {
            sb.append(mCellular.GetName()).append(", ").append(mCellular.GetNetworkType()).append(", ").
                    append(mCellular.GetTech()).append(", ").append(mCellular.GetSubTech());
        }

        // These two types must carry a non-null access point. Any other type prints just the type
        // followed by ", ".
        if (mType == TConnPickerItemType.ITT_NORMAL_AP || mType == TConnPickerItemType.ITT_UNLIKELY_AP)
            sb.append(mAccessPoint.toString());

        return sb.toString();
    }
}
