package com.bratenor.core.impl;

import java.util.Comparator;

/**
 * An order of access points for the sorted spot list.
 */
interface AccessPointComparatorItf extends Comparator<AccessPoint>
{
}
