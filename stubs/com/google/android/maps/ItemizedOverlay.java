// Stand-in for the Google Maps v1 add-on class com.google.android.maps.ItemizedOverlay (served by no repository);
// only the members that the spots map calls.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** An overlay of items, each drawn with its marker at its point; a tap on a marker goes to onTap(index). */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable m_defaultMarker;
    private final List<Item> m_items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        m_defaultMarker = defaultMarker;
    }

    /** Gives the drawable bounds that put its bottom centre on the item's point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Builds the items again through createItem, for 0..size()-1. */
    protected final void populate() {
        m_items.clear();
        int size = size();
        for (int i = 0; i < size; i++) {
            m_items.add(createItem(i));
        }
    }

    public Item getItem(int position) {
        return m_items.get(position);
    }

    private Drawable markerOf(Item item) {
        Drawable marker = item.getMarker(0);
        return marker != null ? marker : m_defaultMarker;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        Point p = new Point();
        for (Item item : m_items) {
            Drawable marker = markerOf(item);
            mapView.toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Point tap = new Point();
        mapView.toPixels(point, tap);
        Point p = new Point();
        // the last drawn item lies on top, so it is hit first
        for (int i = m_items.size() - 1; i >= 0; i--) {
            Item item = m_items.get(i);
            mapView.toPixels(item.getPoint(), p);
            Rect bounds = new Rect(markerOf(item).getBounds());
            bounds.offset(p.x, p.y);
            if (bounds.contains(tap.x, tap.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    protected boolean onTap(int index) {
        return false;
    }
}
