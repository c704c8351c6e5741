// Stand-in for the Google Maps add-on library (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.graphics.Canvas;

/** A layer drawn over the map that may answer taps. */
public abstract class Overlay
{
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
    }

    public boolean onTap(GeoPoint p, MapView mapView)
    {
        return false;
    }
}
