// Stand-in for the Google Maps add-on library (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** Draws a marker at each item that populate() last read, and hands taps on a marker to onTap(index). */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker)
    {
        this.defaultMarker = defaultMarker;
    }

    protected static Drawable boundCenter(Drawable marker)
    {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate()
    {
        items.clear();
        for (int i = 0; i < size(); i++)
        {
            items.add(createItem(i));
        }
    }

    /**
     * The shadow flag is ignored and the plain marker is drawn on every call, unlike the library,
     * which draws a marker shadow when shadow is true.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        for (Item item : items)
        {
            Point point = mapView.toPixels(item.getPoint());
            canvas.save();
            canvas.translate(point.x, point.y);
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView)
    {
        Point tap = mapView.toPixels(p);
        for (int i = items.size() - 1; i >= 0; i--)
        {
            Point point = mapView.toPixels(items.get(i).getPoint());
            if (defaultMarker.getBounds().contains(tap.x - point.x, tap.y - point.y))
            {
                return onTap(i);
            }
        }
        return false;
    }

    protected boolean onTap(int index)
    {
        return false;
    }
}
