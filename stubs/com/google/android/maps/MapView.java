// Stand-in for the Google Maps add-on library (com.google.android.maps), which no registry serves.
// It draws no tiles: a plain background (one colour for map mode, another for satellite mode)
// under the overlays, with a flat projection of 256 * 2^zoom pixels for 360 degrees.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout
{
    static final int MAX_ZOOM = 21;

    GeoPoint center = new GeoPoint(0, 0);
    int zoomLevel = 1;
    private boolean satellite;
    private boolean builtInZoomControls;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final ZoomControls zoomControls;
    private float downX;
    private float downY;

    public MapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setWillNotDraw(false);
        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(v -> controller.setZoom(zoomLevel + 1));
        zoomControls.setOnZoomOutClickListener(v -> controller.setZoom(zoomLevel - 1));
        zoomControls.setVisibility(GONE);
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public MapController getController()
    {
        return controller;
    }

    public List<Overlay> getOverlays()
    {
        return overlays;
    }

    public GeoPoint getMapCenter()
    {
        return center;
    }

    public int getZoomLevel()
    {
        return zoomLevel;
    }

    public boolean isSatellite()
    {
        return satellite;
    }

    public void setSatellite(boolean on)
    {
        satellite = on;
        postInvalidate();
    }

    /** The stand-in draws no street view or traffic layer. */
    public void setStreetView(boolean on)
    {
    }

    public void setTraffic(boolean on)
    {
    }

    public void setBuiltInZoomControls(boolean on)
    {
        builtInZoomControls = on;
    }

    /**
     * takeFocus is ignored, and once shown the controls stay until this is called again; the
     * library's built-in zoom controls fade out on their own.
     */
    public void displayZoomControls(boolean takeFocus)
    {
        zoomControls.setVisibility(builtInZoomControls ? VISIBLE : GONE);
    }

    private double pixelsPerE6()
    {
        return 256 * Math.pow(2, zoomLevel) / 360e6;
    }

    Point toPixels(GeoPoint point)
    {
        double scale = pixelsPerE6();
        return new Point((int) Math.round(getWidth() / 2 + (point.getLongitudeE6() - center.getLongitudeE6()) * scale),
                (int) Math.round(getHeight() / 2 - (point.getLatitudeE6() - center.getLatitudeE6()) * scale));
    }

    GeoPoint fromPixels(float x, float y)
    {
        double scale = pixelsPerE6();
        return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2) / scale),
                (int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2) / scale));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(satellite ? 0xff2f4f2f : 0xffeeeadf);
        // Each overlay is drawn once, with shadow false; the library's MapView first makes a pass
        // with shadow true.
        for (int i = 0; i < overlays.size(); i++)
        {
            overlays.get(i).draw(canvas, this, false);
        }
    }

    /** A touch that goes up where it went down is a tap, offered to the overlays from the top. */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A drag here never pans the map, unlike the library's MapView; only a tap does anything.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            downX = event.getX();
            downY = event.getY();
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY)
                        < ViewConfiguration.get(getContext()).getScaledTouchSlop())
        {
            GeoPoint point = fromPixels(event.getX(), event.getY());
            for (int i = overlays.size() - 1; i >= 0 && !overlays.get(i).onTap(point, this); i--)
            {
            }
        }
        return true;
    }
}
