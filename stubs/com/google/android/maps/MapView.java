// Stand-in for the Google Maps v1 add-on class com.google.android.maps.MapView (served by no repository);
// only the members that the spots map calls. It draws no tiles: a plain background with the overlays
// placed by the Web Mercator projection around the centre at the zoom level.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final int TILE_SIZE = 256;
    private final List<Overlay> m_overlays = new ArrayList<Overlay>();
    private final MapController m_controller = new MapController(this);
    private GeoPoint m_center = new GeoPoint(0, 0);
    private int m_zoom = 1;
    private float m_downX, m_downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
    }

    public List<Overlay> getOverlays() {
        return m_overlays;
    }

    public MapController getController() {
        return m_controller;
    }

    void setCenter(GeoPoint center) {
        m_center = center;
        invalidate();
    }

    int setZoomLevel(int zoom) {
        m_zoom = Math.max(1, Math.min(21, zoom));
        invalidate();
        return m_zoom;
    }

    private static double worldX(double lonDeg, double size) {
        return (lonDeg + 180.0) / 360.0 * size;
    }

    private static double worldY(double latDeg, double size) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latDeg)));
        return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * size;
    }

    /** Screen pixel of a point, relative to this view. */
    public Point toPixels(GeoPoint point, Point out) {
        if (out == null) {
            out = new Point();
        }
        double size = TILE_SIZE * Math.pow(2, m_zoom);
        double dx = worldX(point.getLongitudeE6() / 1E6, size) - worldX(m_center.getLongitudeE6() / 1E6, size);
        double dy = worldY(point.getLatitudeE6() / 1E6, size) - worldY(m_center.getLatitudeE6() / 1E6, size);
        out.set((int) Math.round(getWidth() / 2.0 + dx), (int) Math.round(getHeight() / 2.0 + dy));
        return out;
    }

    /** The point under a screen pixel of this view. */
    public GeoPoint fromPixels(int x, int y) {
        double size = TILE_SIZE * Math.pow(2, m_zoom);
        double wx = worldX(m_center.getLongitudeE6() / 1E6, size) + x - getWidth() / 2.0;
        double wy = worldY(m_center.getLatitudeE6() / 1E6, size) + y - getHeight() / 2.0;
        double lon = wx / size * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * wy / size))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(m_overlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
    }

    /**
     * Only a tap within the touch slop is handled, and a drag is swallowed without moving the map,
     * whereas the add-on's MapView pans with the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_downX = event.getX();
                m_downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - m_downX) <= slop && Math.abs(event.getY() - m_downY) <= slop) {
                    GeoPoint tapped = fromPixels((int) event.getX(), (int) event.getY());
                    for (int i = m_overlays.size() - 1; i >= 0; i--) {
                        if (m_overlays.get(i).onTap(tapped, this)) {
                            break;
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
