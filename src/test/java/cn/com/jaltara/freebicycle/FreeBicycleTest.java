/*
 * Drives the FreeBicycle map activity under Robolectric through its menu, dialogs, touches and
 * simulated location fixes, and checks the stations it reads from and writes to BicycleProvider.
 * Each test starts from a freshly set-up activity made by start(); restart() tears that activity
 * down and calls start() again to check what survives a new launch. Stations are inserted directly
 * through the content resolver with station(). A fix() then triggers the activity's search, and
 * markers() reads back the points held by its PointOverlay layers as a list of E6 lat,lon pairs.
 * Every helper idles the main looper after acting, so posted dialogs, toasts and redraws are
 * settled before any assert.
 */
package cn.com.jaltara.freebicycle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreeBicycleTest
{
    /**
     * These are the positions of the options menu items in the order the activity adds them;
     * menu() picks items by these indexes, so the two must stay in step.
     */
    private static final int MAPMODE = 0, MYLOCATION = 1, ADDPOINT = 2, REQUEST = 3, FAQ = 4, ABOUT = 5;
    /** Whole degrees, so that the activity's degree-to-E6 conversion is exact. */
    private static final GeoPoint HERE = new GeoPoint(30000000, 120000000);

    private ActivityController<FreeBicycle> controller;
    private FreeBicycle activity;
    private MapView mapView;
    private LocationManager locationManager;

    @Before
    public void start()
    {
        controller = Robolectric.buildActivity(FreeBicycle.class).setup();
        activity = controller.get();
        mapView = (MapView) activity.findViewById(R.id.mapview);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Idling after setup lets posted work, such as the load prompt, appear before a test looks
        // for it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startRestoresDefaultsAndAsksToLoad()
    {
        assertTrue(mapView.isSatellite());
        assertEquals(17, mapView.getZoomLevel());
        List<Overlay> overlays = mapView.getOverlays();
        // Before any search only these two layers exist, with the centre overlay first and so
        // drawn beneath.
        assertEquals(2, overlays.size());
        assertTrue(overlays.get(0) instanceof CenterOverlay);
        assertTrue(overlays.get(1) instanceof FreeBicycle.MyPointOverlay);
        // The activity itself is the location listener, and this is what fix() feeds.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(activity));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.needload), shadowOf(prompt).getMessage());
    }

    @Test
    public void loadPromptInsertsEveryStationAndCancelLoadsNothing()
    {
        // Cancelling inserts nothing, and since the table stays empty the prompt is shown again on
        // the next start.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, rows());
        restart();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        load();
        String[] points = activity.getResources().getStringArray(R.array.point);
        assertEquals(points.length, rows());
        String[] first = points[0].split(" ");
        // Each R.array.point entry is space-separated: index 1 is the code, stored in AREA, and
        // indexes 2 to 6 are name, address, latitude, longitude and service time, in the order
        // row() returns them.
        assertEquals(first[2] + " " + first[3] + " " + first[4] + " " + first[5] + " " + first[6], row(first[1]));
        restart();
        // Once stations exist, a new start shows no load prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void fixShowsStationsInsideTheSearchBoxOnly()
    {
        // The search box is HERE plus or minus 3000 E6 on both axes, with its edges included: in1
        // and in2 sit on opposite corners, out1 is one unit north of the box and out2 is one unit
        // west.
        station("in1", 30003000, 119997000);
        station("in2", 29997000, 120003000);
        station("out1", 30003001, 120000000);
        station("out2", 30000000, 119996999);
        fix(HERE);
        // in2 is listed first although it was inserted second, so marker order follows the query's
        // ordering rather than insertion order.
        assertEquals("[29997000,120003000, 30003000,119997000]", markers());
    }

    @Test
    public void laterSearchReplacesEarlierMarkers()
    {
        station("a", 30000000, 120000000);
        station("b", 31000000, 121000000);
        fix(HERE);
        // The second search replaces the first one's markers instead of adding to them, so only b
        // remains.
        fix(new GeoPoint(31000000, 121000000));
        assertEquals("[31000000,121000000]", markers());

        // Centring on b puts the later tap where b's marker used to be; after a search that finds
        // nothing, no stale marker answers the tap.
        mapView.getController().setCenter(new GeoPoint(31000000, 121000000));
        fix(new GeoPoint(32000000, 122000000));
        assertEquals("[]", markers());
        // Tapping the now empty map opens the dialog titled by R.string.init.
        tap();
        assertEquals(activity.getString(R.string.init), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void nopointToastOnlyAfterLoading()
    {
        // Before loading, an empty search shows no toast; after loading, an empty search toasts
        // nopoint.
        fix(HERE);
        assertNull(ShadowToast.getTextOfLatestToast());
        load();
        fix(new GeoPoint(31000000, 121000000));
        assertEquals(activity.getString(R.string.nopoint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapModeShiftsCentreAndMarkersAndBack()
    {
        station("a", 30001000, 120001000);
        fix(HERE);
        mapView.getController().setCenter(HERE);
        mapMode(0);
        assertFalse(mapView.isSatellite());
        // Map mode shifts latitude by -2400 E6 and longitude by +4640 E6: the centre
        // 30000000,120000000 becomes 29997600,120004640, and the marker 30001000,120001000 moves
        // the same way to 29998600,120005640.
        assertEquals("29997600,120004640", mapView.getMapCenter().toString());
        assertEquals("[29998600,120005640]", markers());
        // Returning to satellite mode removes the same shift exactly, restoring both points.
        mapMode(1);
        assertTrue(mapView.isSatellite());
        assertEquals("30000000,120000000", mapView.getMapCenter().toString());
        assertEquals("[30001000,120001000]", markers());
    }

    @Test
    public void myLocationMovesMapAndLoadsStations()
    {
        menu(MYLOCATION);
        // With no fix yet, the activity reports nolocation.
        assertEquals(activity.getString(R.string.nolocation), ShadowToast.getTextOfLatestToast());

        station("a", 30001000, 120001000);
        fix(HERE);
        mapMode(0);
        menu(MYLOCATION);
        // In map mode the fix is shifted by the same offset before the map centres on it, and the
        // stations around it are searched.
        assertEquals("29997600,120004640", mapView.getMapCenter().toString());
        assertEquals("[29998600,120005640]", markers());

        // The activity already holds a fix here, yet it still reports noprovider, so it checks for
        // an enabled provider before using the last fix.
        for (String provider : locationManager.getAllProviders())
        {
            shadowOf(locationManager).setProviderEnabled(provider, false);
        }
        menu(MYLOCATION);
        assertEquals(activity.getString(R.string.noprovider), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addStationInSatelliteModeOnly()
    {
        mapView.getController().setCenter(HERE);
        // The new station is placed at the map centre, which is HERE.
        menu(ADDPOINT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.idEditText)).setText("9001");
        ((EditText) dialog.findViewById(R.id.nameEditText)).setText("新站");
        ((EditText) dialog.findViewById(R.id.addressEditText)).setText("新路1号");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("[30000000,120000000]", markers());
        // The id field is stored as AREA, which row() searches by, and the service time, never
        // entered by the test, is stored as 09:00-21:00.
        assertEquals("新站 新路1号 30000000 120000000 09:00-21:00", row("9001"));

        // In map mode adding a station is refused with the addtip message, and the table keeps its
        // single row.
        mapMode(0);
        menu(ADDPOINT);
        assertEquals(activity.getString(R.string.addtip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, rows());
    }

    @Test
    public void requestOpensTheChosenAnswer()
    {
        assertAnswer(REQUEST, R.array.request, R.array.req_ans);
    }

    @Test
    public void faqOpensTheChosenAnswer()
    {
        assertAnswer(FAQ, R.array.faq, R.array.faq_ans);
    }

    @Test
    public void aboutStartsAboutActivity()
    {
        menu(ABOUT);
        // The About item only fires an intent, so the test builds AboutActivity from that intent
        // to check the screen it would show.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.aboutTitle), about.getTitle());
        // The first child of the content frame, the root of the about layout, must be the TextView
        // holding aboutinfo.
        assertEquals(activity.getString(R.string.aboutinfo),
                ((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText());
    }

    @Test
    public void tapOnMarkerShowsStationDetails()
    {
        station("1001", 30268000, 120141000);
        fix(new GeoPoint(30268000, 120141000));
        mapView.getController().setCenter(new GeoPoint(30268000, 120141000));
        tap();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.point), shadowOf(dialog).getTitle());
        // Coordinates are shown in degrees, so 30268000 E6 appears as 30.268; the address is the
        // code plus 路, as station() stores it.
        assertEquals("编号: 1001\n坐标: 30.268, 120.141\n地址: 1001路", shadowOf(dialog).getMessage());
    }

    @Test
    public void tapOnMapToastsPointAndReloadsUnlessViewUnchanged()
    {
        mapView.getController().setCenter(HERE);
        station("a", 30002000, 120000000);
        // The map centre is tapped: the toast gives the tapped point in E6, and the search around
        // it finds a, 2000 E6 north.
        tap();
        assertEquals("30000000 120000000", ShadowToast.getTextOfLatestToast());
        assertEquals("[30002000,120000000]", markers());

        station("b", 29998000, 120000000);
        // With centre and zoom unchanged the tap does not search again, so b, inserted in the
        // meantime, is missing.
        tap();
        assertEquals("[30002000,120000000]", markers());
        // After the zoom changes, the next tap searches again and finds both stations.
        mapView.getController().setZoom(16);
        tap();
        assertEquals("[29998000,120000000, 30002000,120000000]", markers());
    }

    @Test
    public void zoomAndModeAreRestoredOnNextStart()
    {
        mapView.getController().setZoom(12);
        mapMode(0);
        // Once the old activity is destroyed, none of its overlays and not the activity itself may
        // still be registered for location updates.
        List<Object> old = new ArrayList<Object>(mapView.getOverlays());
        old.add(activity);
        restart();
        assertTrue(Collections.disjoint(old, shadowOf(locationManager).getLocationUpdateListeners()));
        // Zoom 12 and map mode were stored and are applied on the next start instead of the
        // defaults, 17 and satellite.
        assertEquals(12, mapView.getZoomLevel());
        assertFalse(mapView.isSatellite());
    }

    private void restart()
    {
        controller.pause().stop().destroy();
        // Resetting clears the latest dialog, so a null afterwards means the new start showed
        // none.
        ShadowAlertDialog.reset();
        start();
    }

    /** OK on the load prompt, then waits until the progress dialog is gone. */
    private void load()
    {
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The load gets up to 1000 rounds of a 10 ms sleep plus a looper idle for the dialog to
        // close; the assert fails if it is still showing.
        for (int i = 0; i < 1000 && progress.isShowing(); i++)
        {
            SystemClock.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(progress.isShowing());
    }

    private void click(AlertDialog dialog, int button)
    {
        // Idling afterwards runs whatever the button's listener posted.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void station(String code, int latitude, int longitude)
    {
        // AREA, NAME and ADDRESS all come from the code, so a test can find the row and recognise
        // its text. _ID is left for SQLite to assign, and service time is not set.
        ContentValues values = new ContentValues();
        values.put(Bicycle.BPoint.AREA, code);
        values.put(Bicycle.BPoint.NAME, code);
        values.put(Bicycle.BPoint.ADDRESS, code + "路");
        values.put(Bicycle.BPoint.LATITUDE, latitude);
        values.put(Bicycle.BPoint.LONGITUDE, longitude);
        activity.getContentResolver().insert(Bicycle.BPoint.CONTENT_URI, values);
    }

    /** name, address, latitude, longitude and service time of the station with this code. */
    private String row(String code)
    {
        try (Cursor cursor = activity.getContentResolver().query(Bicycle.BPoint.CONTENT_URI, null, "area = ?",
                new String[]{code}, null))
        {
            // A null projection returns the columns in CREATE order: 0 _id, 1 name, 2 area, 3
            // address, 4 latitude, 5 longitude, 6 service time. If no row matches, moveToFirst
            // returns false and the reads throw.
            cursor.moveToFirst();
            return cursor.getString(1) + " " + cursor.getString(3) + " " + cursor.getInt(4) + " "
                    + cursor.getInt(5) + " " + cursor.getString(6);
        }
    }

    private int rows()
    {
        try (Cursor cursor = activity.getContentResolver().query(Bicycle.BPoint.CONTENT_URI, null, null, null, null))
        {
            return cursor.getCount();
        }
    }

    /** A location fix from every enabled provider, past the activity's 5 s update interval. */
    private void fix(GeoPoint point)
    {
        // The clock moves forward before the fixes so that each fix is delivered, even right after
        // start or right after another fix.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        for (String provider : locationManager.getProviders(true))
        {
            Location location = new Location(provider);
            location.setLatitude(point.getLatitudeE6() / 1e6);
            location.setLongitude(point.getLongitudeE6() / 1e6);
            // Current wall and elapsed times keep each fix at least as new as earlier ones, which
            // MyLocationOverlay requires before it replaces its last fix.
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(location);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The stations' markers on the map. */
    private String markers()
    {
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        for (Overlay overlay : mapView.getOverlays())
        {
            // Only PointOverlay layers hold stations. Points are listed layer by layer in overlay
            // order, and each item is rebuilt through createItem(i).
            if (overlay instanceof FreeBicycle.PointOverlay)
            {
                FreeBicycle.PointOverlay pointOverlay = (FreeBicycle.PointOverlay) overlay;
                for (int i = 0; i < pointOverlay.size(); i++)
                {
                    points.add(pointOverlay.createItem(i).getPoint());
                }
            }
        }
        return points.toString();
    }

    private void menu(int index)
    {
        // A PopupMenu supplies a real Menu for the activity to fill, so an item can be chosen by
        // its position.
        Menu menu = new PopupMenu(activity, mapView).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.getItem(index));
        ShadowLooper.idleMainLooper();
    }

    private void mapMode(int which)
    {
        menu(MAPMODE);
        // Item 0 of the list is map mode and item 1 is satellite, as the isSatellite asserts in
        // the tests show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        ShadowLooper.idleMainLooper();
    }

    /** A touch down and up at the map's centre. */
    private void tap()
    {
        // Down and up at the same spot stay within touch slop, so MapView treats them as a tap.
        // fromPixels maps the integer half-width and half-height back to exactly the map centre.
        float x = mapView.getWidth() / 2;
        float y = mapView.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private void assertAnswer(int item, int questions, int answers)
    {
        menu(item);
        // The second question, index 1, is picked; its answer must be at the same index, so the
        // question and answer arrays must stay aligned.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getResources().getStringArray(questions)[1], shadowOf(answer).getTitle());
        assertEquals(activity.getResources().getStringArray(answers)[1], shadowOf(answer).getMessage());
    }
}
