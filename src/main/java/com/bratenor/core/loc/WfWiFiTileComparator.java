package com.bratenor.core.loc;

import java.util.Comparator;

/**
 * An order of Wi-Fi tiles.
 */
public interface WfWiFiTileComparator extends Comparator<WfWiFiTile>
{
}
