// Stand-in for the Google Maps v1 add-on class com.google.android.maps.MapController (served by no repository);
// only the members that the spots map calls.
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
    private final MapView m_mapView;

    MapController(MapView mapView) {
        m_mapView = mapView;
    }

    /** Centres the map on the point (at once: the stand-in does not animate). */
    public void animateTo(GeoPoint point) {
        m_mapView.setCenter(point);
    }

    /** Sets the zoom level, kept within 1..21; returns the level set. */
    public int setZoom(int zoomLevel) {
        return m_mapView.setZoomLevel(zoomLevel);
    }
}
