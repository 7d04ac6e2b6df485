// Stand-in for the Google Maps v1 add-on class com.google.android.maps.Overlay (served by no repository);
// only the members that the spots map calls.
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over a MapView. */
public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Called for a tap on the map; true when this overlay handled it. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
