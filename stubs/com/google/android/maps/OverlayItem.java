// Stand-in for the Google Maps v1 add-on class com.google.android.maps.OverlayItem (served by no repository);
// only the members that the spots map calls.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/** An item of an ItemizedOverlay: a point with a title, a snippet and a marker. */
public class OverlayItem {
    protected final GeoPoint mPoint;
    protected final String mTitle;
    protected final String mSnippet;
    protected Drawable mMarker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
    }

    /** The item's own marker, or null when the overlay's default marker is to be used. */
    public Drawable getMarker(int stateBitset) {
        return mMarker;
    }
}
