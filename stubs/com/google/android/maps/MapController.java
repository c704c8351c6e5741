// Stand-in for the Google Maps add-on library (com.google.android.maps), which no registry serves.
package com.google.android.maps;

/** Moves and zooms a MapView. */
public class MapController
{
    private final MapView mapView;

    MapController(MapView mapView)
    {
        this.mapView = mapView;
    }

    public int setZoom(int zoomLevel)
    {
        mapView.zoomLevel = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
        mapView.postInvalidate();
        return mapView.zoomLevel;
    }

    public void setCenter(GeoPoint point)
    {
        mapView.center = point;
        mapView.postInvalidate();
    }

    /**
     * This stub jumps to the point at once; the library animates there.
     */
    public void animateTo(GeoPoint point)
    {
        setCenter(point);
    }
}
