// Stand-in for the Google Maps add-on library (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.app.Activity;

/** The activity that hosts a MapView. */
public abstract class MapActivity extends Activity
{
    /**
     * This stub adds nothing to Activity, unlike the library's MapActivity.
     */
    protected abstract boolean isRouteDisplayed();
}
