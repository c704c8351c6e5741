// Stand-in for the Google Maps add-on library (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/** Keeps the newest fix of the enabled location providers and draws it as a dot. */
public class MyLocationOverlay extends Overlay implements LocationListener
{
    private final Context context;
    private final MapView mapView;
    private Location lastFix;

    public MyLocationOverlay(Context context, MapView mapView)
    {
        this.context = context;
        this.mapView = mapView;
    }

    public boolean enableMyLocation()
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;
        for (String provider : locationManager.getProviders(true))
        {
            locationManager.requestLocationUpdates(provider, 0, 0, this);
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null)
            {
                onLocationChanged(location);
            }
            enabled = true;
        }
        return enabled;
    }

    public void disableMyLocation()
    {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    /** The stand-in has no compass: there is nothing to start or stop. */
    public boolean enableCompass()
    {
        return true;
    }

    public void disableCompass()
    {
    }

    public GeoPoint getMyLocation()
    {
        if (lastFix == null)
        {
            return null;
        }
        return new GeoPoint((int) (lastFix.getLatitude() * 1e6), (int) (lastFix.getLongitude() * 1e6));
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if (lastFix == null || location.getTime() >= lastFix.getTime())
        {
            lastFix = location;
            mapView.postInvalidate();
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        if (lastFix != null)
        {
            drawMyLocation(canvas, mapView, lastFix, getMyLocation(), lastFix.getTime());
        }
    }

    protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when)
    {
        // This stub draws a fixed red dot of radius 6, whereas the library draws a blue dot with
        // an accuracy circle.
        Point point = mapView.toPixels(myLocation);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffd50000);
        canvas.drawCircle(point.x, point.y, 6, paint);
    }
}
