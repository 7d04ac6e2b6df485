// Stand-in for the Google Maps v1 add-on class com.google.android.maps.GeoPoint (served by no repository);
// only the members that the spots map calls.
package com.google.android.maps;

/** A point on the earth in microdegrees. */
public class GeoPoint {
    private final int m_latitudeE6;
    private final int m_longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        m_latitudeE6 = latitudeE6;
        m_longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return m_latitudeE6;
    }

    public int getLongitudeE6() {
        return m_longitudeE6;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeoPoint && ((GeoPoint) o).m_latitudeE6 == m_latitudeE6 && ((GeoPoint) o).m_longitudeE6 == m_longitudeE6;
    }

    @Override
    public int hashCode() {
        return 31 * m_latitudeE6 + m_longitudeE6;
    }

    @Override
    public String toString() {
        return m_latitudeE6 + "," + m_longitudeE6;
    }
}
