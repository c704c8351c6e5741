/*
 * Shows bicycle rental points on a map and lets the user add new ones. onCreate restores map mode
 * and zoom from shared preferences, starts location updates and builds the overlay stack. Each
 * location fix, each tap that reaches MyPointOverlay and each mode switch calls loadBicyclePoint,
 * which queries the content provider for points inside a square window and refills the shared
 * itemList that the inner PointOverlay draws. Coordinates are stored in microdegrees; on the
 * street map (not satellite), markers and my location are drawn shifted by getShowPoint, and
 * getTruePoint undoes that shift for taps. The tapped marker's index travels from
 * PointOverlay.onTap through selectedItem into onPrepareDialog, and onDestroy saves mode and zoom
 * again.
 */
package cn.com.jaltara.freebicycle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 本应用的主程序
 * 
 */
public class FreeBicycle extends MapActivity implements LocationListener{

    /** MenuItem 使用地图模式 */
	private static final int				MENU_MAPMODE	= Menu.FIRST;
	/** MenuItem 移动到我的位置 */
	private static final int				MENU_MYLOCATION	= Menu.FIRST + 1;
	/** MenuItem 添加标注 */
	private static final int				MENU_ADDPOINT	= Menu.FIRST + 2;
	/** MenuItem 需要功能 */
	private static final int				MENU_REQUEST	= Menu.FIRST + 3;
	/** MenuItem 常见问题 */
	private static final int				MENU_FAQ	    = Menu.FIRST + 4;
	/** MenuItem 关于我们 */
	private static final int				MENU_ABOUT	    = Menu.FIRST + 5;
	
	/** Dialog 地图模式 */
	private static final int				DIALOG_MAPMODE	= 0;
	/** Dialog 添加标注 */
	private static final int				DIALOG_ADDPOINT	= 1;
	/** Dialog 功能需求 */
	private static final int				DIALOG_REQUEST	= 2;
	/** Dialog 常见问题 */
	private static final int				DIALOG_FAQ	    = 3;
	/** Dialog 读取数据 */
	private static final int				DIALOG_LOAD	    = 7;
	/** Dialog 开启数据增加的提示 */
	private static final int				DIALOG_ALERT	= 9;
	/** Dialog 标注详细信息 */
	private static final int				DIALOG_POINT	= 10;
	/** 存放地图的zoomLevel */
	private static final String				ZOOMLEVEL	    = "zoomlevel";
	/** 存放程序要存放的数据的文件名 */
	private static final String				PREFERENCES	    = "freebicycle";
	/** 存放地图模式 */
	private static final String				SATELLITE	    = "satellite";
	/** 是否读取过数据 */
	private static final String				SETTINGS	    = "loaded";
	
	/** 搜索范围 */
	private static final int				SEARCH_SPAN	    = 3000;
	
	/** 地图 */
	private MapView mapView;
	/** 地图位置控制器 */
	private MapController                mapController;
	/** 存放设置信息 */
	private SharedPreferences            preferences;
	/** 位置管理器 */
	private LocationManager locationManager;
	/** 数据列表 */
	private List<Overlay>                overlayList;
	/** 中心 */
	private Overlay						centerOverlay;
	/** 自己 */
	private MyPointOverlay                myOverlay; 
	/** 标注信息列表 */
	private List<OverlayItem>            itemList;
	/** 自行车标注 */
	private PointOverlay                 pointOverlay;
	/** 被选中的标注索引 */
	private int								selectedItem	= -1;
	/** 查询标注时读取的列 */
	private static final String[]           projection    = new String[]{
        "area"   ,  
        "address",  
        "latitude", 
        "longitude"};
	/** 记录zoomlevel */
	private int                             zoomLevel;
	/** 记录中心点 */
	private GeoPoint                        centerPoint;
	
	/**
	 * Order matters here: preferences must be loaded before map mode and zoom are read, and
	 * getLocationProvider must run because it also assigns locationManager, which
	 * requestLocationUpdates and onDestroy use.
	 */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.main);
		
		preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		
		
		mapView = (MapView) findViewById(R.id.mapview);
		
		mapView.setStreetView(false);
		mapView.setTraffic(false);
		// Satellite is the default on a first run, when nothing is stored under SATELLITE.
		boolean mapMode = preferences.getBoolean(SATELLITE, true);
		mapView.setSatellite(mapMode);
		
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapView.setFocusable(true);
		mapView.setBuiltInZoomControls(true);
		mapView.displayZoomControls(true);
		
		mapController = mapView.getController();
		// Zoom falls back to 17 when none has been saved.
		int zoomlevel = preferences.getInt(ZOOMLEVEL, 17);
		mapController.setZoom(zoomlevel);
		
		// The intent data is the content URI that loadBicyclePoint queries and the add dialog
		// inserts into. Without data it defaults to Bicycle.BPoint.CONTENT_URI, so
		// getIntent().getData() is non-null from here on.
		Intent intent = getIntent();
		if (intent.getData() == null)
		{
		    intent.setData(Bicycle.BPoint.CONTENT_URI);
		}
		
		// A null provider means no enabled provider was found for the coarse criteria, and no
		// updates are requested.
		String provider = getLocationProvider();
		
		if (provider != null)
		{
		    // Updates come at most every 5000 ms and only after a move of 10 metres; each one
		    // reaches onLocationChanged.
		    locationManager.requestLocationUpdates(provider, 5000, 10, this);
		}
		
		
		
		centerOverlay = new cn.com.jaltara.freebicycle.CenterOverlay();
		
		myOverlay = new MyPointOverlay(this, mapView);
		myOverlay.enableMyLocation();
		myOverlay.enableCompass();
		// Overlays draw in list order: the center cross first, then my location. pointOverlay is
		// added later, by its own addOverlay, once it has items.
		overlayList = mapView.getOverlays();
		overlayList.add(centerOverlay);
		overlayList.add(myOverlay);
		
		Drawable drawable = this.getResources().getDrawable(R.drawable.bike);
		pointOverlay = new PointOverlay(drawable); 
		
		// itemList backs PointOverlay.createItem and size, so it must exist before any addOverlay
		// call.
		itemList = new ArrayList<OverlayItem>();
		
		if (itemList.size() > 0)
		{
	        overlayList.add(pointOverlay);
		}
		mapView.postInvalidate();
		
		// SETTINGS stays true until the user accepts the load dialog, so the import prompt appears
		// on every start until then; cancelling leaves it true.
		if (preferences.getBoolean(SETTINGS, true))
		{
    		showDialog(DIALOG_LOAD);
		}
		
	}
	
    /**
     * No route is drawn; MapActivity requires subclasses to report this.
     */
    @Override
    protected boolean isRouteDisplayed()
    {
        return false;
    }

    
    /**
     * <p>
     * MenuItem 程序功能 ;</br>
     * </p>
     * 										<li>地图模式</li>
     *<li>移动到我的位置</li>
     *<li>添加标注</li>
     *<li>功能需求</li>
     *<li>帮助</li>
     *<li>关于</li>
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Each call passes a MENU_ constant as the item id that onOptionsItemSelected switches on.
        // All orders are 0, so items keep insertion order, and getItem(0) to getItem(5) below
        // match these six entries one to one.
        menu.addSubMenu(0, MENU_MAPMODE, 0, R.string.mapmode);
        menu.addSubMenu(0, MENU_MYLOCATION, 0, R.string.mypoint);
        menu.addSubMenu(0, MENU_ADDPOINT, 0, R.string.addpoint);
        menu.addSubMenu(0, MENU_REQUEST, 0, R.string.request);
        menu.addSubMenu(0, MENU_FAQ, 0, R.string.faq);
        menu.addSubMenu(0, MENU_ABOUT, 0, R.string.about);
        
        menu.getItem(0).setIcon(android.R.drawable.ic_menu_mapmode);
        menu.getItem(1).setIcon(android.R.drawable.ic_menu_mylocation);
        menu.getItem(2).setIcon(android.R.drawable.ic_menu_add);
        menu.getItem(3).setIcon(android.R.drawable.ic_menu_view);
        menu.getItem(4).setIcon(android.R.drawable.ic_menu_help);
        menu.getItem(5).setIcon(android.R.drawable.ic_menu_info_details);
        return true;
    }

    /**
     * Returns true only for handled items. The my-location item returns false after a toast when
     * there is no provider or no fix yet.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retval = false;
        
        switch (item.getItemId())
        {
        case MENU_MAPMODE:
            Log.i("info", "direction");
            showDialog(DIALOG_MAPMODE);
            retval = true;
            break;
        case MENU_MYLOCATION:
            Log.i("info", "mylocation");
            
            if(getLocationProvider()==null)
            {
                Toast.makeText(mapView.getContext(), R.string.noprovider,Toast.LENGTH_SHORT).show();
                break;
            }
            
            GeoPoint myPoint = myOverlay.getMyLocation();
            
            if (myPoint == null)
            {
                Toast.makeText(mapView.getContext(), R.string.nolocation,Toast.LENGTH_SHORT).show();
                break;
            }
            
            // The camera moves to the shifted display position, while the search uses the
            // unshifted fix, because stored points are compared in the same frame as the fix.
            GeoPoint showPoint = getShowPoint(myPoint);
            
            mapController.animateTo(showPoint);
            loadBicyclePoint(myPoint);
            retval = true;
            break;
        case MENU_ADDPOINT:
            Log.i("info", "mapmode");
            
            
            // The add dialog stores the map center as it is, which matches stored coordinates only
            // when getShowPoint applies no shift, that is in satellite mode; on the street map a
            // tip dialog is shown instead.
            if (mapView.isSatellite())
            {
              showDialog(DIALOG_ADDPOINT);
            }
            else
            {
                showDialog(DIALOG_ALERT);
            }
            
            retval = true;
            break;
        case MENU_REQUEST:
            Log.i("info", "rentrequest");
            showDialog(DIALOG_REQUEST);
            
            retval = true;
            break;
        case MENU_FAQ:
            Log.i("info", "faq");
            showDialog(DIALOG_FAQ);
            
            retval = true;
            break;
        case MENU_ABOUT:
            Log.i("info", "about");
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            retval = true;
            break;
        default:
            break;
        }
        return retval;

    }

    /**
     * showDialog calls this once per id and then reuses the dialog, so content that changes per
     * showing, such as marker details, is filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch(id)
        {
        case DIALOG_MAPMODE:
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.mapmode)
            .setSingleChoiceItems(R.array.mapmode, mapView.isSatellite() ? 1 : 0, new
                    DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int selectedItem)
                {
                    int latitude;
                    int longitude;
                    switch(selectedItem)
                    {
                    case 0:
                        Log.i("MapMode", "map");
                        Log.i("MapMode", "Traffic");
                        // Leaving satellite mode shifts the center by -2400 latitude and +4640
                        // longitude, the same shift getShowPoint applies, so the same ground stays
                        // under the cross: latitude 31230000 becomes 31227600. Markers are then
                        // rebuilt around the fix in the new mode.
                        if (mapView.isSatellite())
                        {
                            mapView.setSatellite(false);    
                            latitude = mapView.getMapCenter().getLatitudeE6() - 2400;
                            longitude = mapView.getMapCenter().getLongitudeE6() + 4640;
                            mapController.setCenter(new GeoPoint(latitude, longitude));
                            // getMyLocation is null before a fix; loadBicyclePoint then does
                            // nothing and the existing markers stay as they are.
                            loadBicyclePoint(myOverlay.getMyLocation());
                        }
                        dialog.dismiss();
                        break;
                    case 1:
                        Log.i("MapMode", "Satelite");
                        // The reverse shift, undoing the one applied when switching to the street
                        // map.
                        if (!mapView.isSatellite())
                        {
                            mapView.setSatellite(true);
                            latitude = mapView.getMapCenter().getLatitudeE6() + 2400;
                            longitude = mapView.getMapCenter().getLongitudeE6() - 4640;
                            mapController.setCenter(new GeoPoint(latitude, longitude));
                            loadBicyclePoint(myOverlay.getMyLocation());
                        }
                        dialog.dismiss();
                        break;
                        default:
                            break;
                    }
                }
            })
            .create();
            break;
            case DIALOG_ADDPOINT:
                // The view is inflated once and captured by the OK listener, which reads its three
                // fields when pressed.
                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(R.layout.addpoint, null);
                dialog = new AlertDialog.Builder(FreeBicycle.this)
                .setTitle(R.string.addpoint)
                .setView(textEntryView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        EditText idEditText = (EditText) textEntryView.findViewById(R.id.idEditText);
                        EditText nameEditText = (EditText) textEntryView.findViewById(R.id.nameEditText);
                        EditText addressEditText = (EditText) textEntryView.findViewById(R.id.addressEditText);
                        
                        Log.i("AddPoint",nameEditText.getText().toString() + " " + addressEditText.getText().toString());
                        String id = idEditText.getText().toString();
                        String name = nameEditText.getText().toString();
                        String address = addressEditText.getText().toString();
                        // The new point is the map center, where CenterOverlay draws its cross,
                        // taken without getTruePoint.
                        GeoPoint geoPoint = mapView.getMapCenter();
                        int latitude = geoPoint.getLatitudeE6();
                        int longitude = geoPoint.getLongitudeE6();
                        
                        Log.i("AddPoint", id + ": " +geoPoint.getLatitudeE6() + " "+geoPoint.getLongitudeE6());
                        GeoPoint overlayPoint = new GeoPoint(latitude, longitude);
                        // The id field becomes both the marker title and the area column. The
                        // marker is shown at once, whether or not the insert below succeeds.
                        OverlayItem overlayItem = new OverlayItem(overlayPoint, id, address);
                        pointOverlay.addOverlay(overlayItem);
                        mapView.postInvalidate();
                        
                        ContentValues values = new ContentValues();
                        values.put("area", id);
                        values.put("name", name);
                        values.put("address", address);
                        values.put("latitude", latitude);
                        values.put("longitude", longitude);
                        // User-added points always get this service time; readPoints takes it from
                        // the resource data instead.
                        values.put("serviceTime", "09:00-21:00");
                        
                        // A null result is only logged; the marker added above stays on the map.
                        Uri uri = getContentResolver().insert(getIntent().getData(), values);
                        
                        if (uri != null)
                        {
                            Log.i("AddPoint","Add FreeBicycle Point success!");
                        }
                        else
                        {
                            Log.w("AddPoint","Add FreeBicycle Point failed!");
                        }
                    }
                })
                .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        
                    }
                    
                })
                .create();
                break;
                case DIALOG_REQUEST:
                    dialog = new AlertDialog.Builder(FreeBicycle.this)
                    .setTitle(R.string.request)
                    .setItems(R.array.request, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Both arrays are read by the same index, so R.array.req_ans must have
                            // an entry for every item of R.array.request, in the same order.
                            String[] requests = getResources().getStringArray(R.array.request);
                            String[] req_ans = getResources().getStringArray(R.array.req_ans);
                            new AlertDialog.Builder(FreeBicycle.this).setTitle(requests[which]).setMessage(req_ans[which]).show();
                        }
                    })
                    .create();
                    break;
                case DIALOG_FAQ:
                    dialog = new AlertDialog.Builder(FreeBicycle.this)
                    .setTitle(R.string.faq)
                    .setItems(R.array.faq, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Same index pairing: R.array.faq_ans must line up with R.array.faq.
                            String[] questions = getResources().getStringArray(R.array.faq);
                            String[] answers = getResources().getStringArray(R.array.faq_ans);
                            new AlertDialog.Builder(FreeBicycle.this).setTitle(questions[which]).setMessage(answers[which]).show();
                        }
                    })
                    .create();
                    break;
            case DIALOG_LOAD:
                dialog =new AlertDialog.Builder(FreeBicycle.this)
                    .setTitle(R.string.init)
                    .setMessage(R.string.needload)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            String message = getResources().getString(R.string.loading);
                            // An indeterminate progress dialog shown while the import runs.
                            final Dialog progress = ProgressDialog.show(
                                    mapView.getContext(), "", message, true);
                            // readPoints runs on its own thread so its many inserts do not block
                            // the UI thread; the progress dialog is dismissed when it returns.
                            Thread thread = new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    readPoints();
                                    progress.dismiss();
                                }
                            };
                            thread.start();
                            // The flag is cleared when loading starts, before readPoints finishes.
                            // From then on the prompt is not shown again, and loadBicyclePoint may
                            // show its no-point toast.
                            preferences.edit().putBoolean(SETTINGS, false).commit();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }

                    })
                    .create();
                    break;
            case DIALOG_ALERT:
                dialog = new AlertDialog.Builder(FreeBicycle.this)
                .setTitle(R.string.tip)
                .setMessage(R.string.addtip)
                .create();
                break;
            case DIALOG_POINT:
                // onPrepareDialog replaces this message before every showing.
                Log.i("OnCreateDialog","index: " + getSelectedItem());
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.point)
                .setMessage("Point info" +getSelectedItem())
                .create();
                break;
                default:
        }
        return dialog;
    }

    /**
     * Runs before every showing, so DIALOG_POINT always reflects the marker tapped last.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch(id)
        {
        case DIALOG_POINT:
            OverlayItem overlay;
            // selectedItem must be a valid itemList index here; PointOverlay.onTap sets it just
            // before showDialog.
            overlay = itemList.get(getSelectedItem());
            // Microdegrees to degrees: 31230000 becomes 31.23. These are the marker's display
            // coordinates, which include the street-map shift when one was applied.
            double latitude = overlay.getPoint().getLatitudeE6()/1e6;
            double longitude = overlay.getPoint().getLongitudeE6()/1e6;
            Log.i("OnPrepareDialog", "index" + getSelectedItem());
            String code = getResources().getString(R.string.code);
            String coordinate = getResources().getString(R.string.coordinate);
            String address = getResources().getString(R.string.address);
            ((AlertDialog)dialog).setMessage(
                    code + ": " + overlay.getTitle() + "\n" +
                    coordinate +": " + latitude + ", " +longitude + "\n" +
                    address+": " + overlay.getSnippet()
                    );
            break;
            default:
                break;
        }
    }
    
    /**
     * Converts degrees to microdegrees and truncates: 31.2304567 becomes 31230456. Markers are
     * reloaded around each fix, so they follow the user.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        if (location != null)
        {
            Double lat = location.getLatitude()*1e6;
            Double lng = location.getLongitude()*1e6;
            GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
            loadBicyclePoint(point);
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }


	
    /**
     * locationManager was set by getLocationProvider, which onCreate calls. Mode and zoom are
     * written to the same preferences file that onCreate reads.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        locationManager.removeUpdates(this);
        myOverlay.disableMyLocation();
        myOverlay.disableCompass();
        int mapzoom = mapView.getZoomLevel();
        boolean mapMode = mapView.isSatellite();
        
        preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        preferences.edit().putBoolean(SATELLITE, mapMode).commit();
        preferences.edit().putInt(ZOOMLEVEL, mapzoom).commit();
    }

    
    /**
     *<p>
     * 读取自行车租赁点信息,插入到数据库中 ;</br>
     * 租赁点数据来自资源数组 R.array.point
     * </p>
     * 
    
     */
    public void readPoints()
    {
        // Each entry is a space-separated record. Fields 1 to 6 are area, name, address, latitude
        // and longitude as integer microdegrees, and service time; field 0 is not read, and no
        // field may contain a space.
        String[] points = getResources().getStringArray(R.array.point);

        // One ContentValues is reused; all six keys are written again for each record before its
        // insert.
        ContentValues values = new ContentValues();
        for(String str : points)
        {
            String[] argvs = str.split(" ");
            // A record with too few fields or a non-integer coordinate throws and is skipped; the
            // remaining records are still inserted.
            try
            {
                int latitude = Integer.parseInt(argvs[4]);
                int longitude = Integer.parseInt(argvs[5]);
                values.put("area",argvs[1]);
                values.put("name", argvs[2]);
                values.put("address", argvs[3]);
                values.put("latitude", latitude);
                values.put("longitude", longitude);
                values.put("serviceTime", argvs[6]);
                getContentResolver().insert(Bicycle.BPoint.CONTENT_URI, values);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // Logged after the loop whether or not any record was inserted.
        Log.i("readPoint", "readPoint suceess..");    
    }
    
    /**
     * <p>
     * 载入自行车租赁点;</br>
     * 搜索范围为中心位置上下左右各 SEARCH_SPAN(单位为0.000001度)
     * </p>
     * 
     * @param location 搜索的中心位置
     */
    private void loadBicyclePoint(GeoPoint location)
    {
        String sql;
        Cursor cur;
        
        if (location != null)
        {
            // Markers are cleared first, so an empty result leaves the map without bicycle
            // markers.
            pointOverlay.clear();
            
            // A square of SEARCH_SPAN microdegrees (0.003 degrees) on each side: for latitude
            // 31230000 the range is 31227000 to 31233000, bounds included.
            int minlati = location.getLatitudeE6() - SEARCH_SPAN;
            int maxlati = location.getLatitudeE6() + SEARCH_SPAN;
            int minlong = location.getLongitudeE6() - SEARCH_SPAN;
            int maxlong = location.getLongitudeE6() + SEARCH_SPAN;
            
            sql = "latitude >= ? AND latitude <= ? AND longitude >= ? AND longitude<= ?";
            final String minlatStr = String.valueOf(minlati);
            final String maxlatStr = String.valueOf(maxlati);
            final String minlongStr = String.valueOf(minlong);
            final String maxlongStr = String.valueOf(maxlong);
            final String[] selectionArgs = new String[]{minlatStr,maxlatStr,minlongStr,maxlongStr};
            
            // The bounds go in as selection arguments, bound as strings in the same order as the
            // four placeholders.
            cur = getContentResolver().query(getIntent().getData(),projection,sql,selectionArgs,"name DESC");
            if (cur.getCount() == 0)
            {
                if (!preferences.getBoolean(SETTINGS, true) )//只在读取过数据后弹出
                    Toast.makeText(mapView.getContext(), R.string.nopoint, Toast.LENGTH_SHORT).show();
            }
            else 
                addOverlayItem(cur);
            cur.close();
            
            // Recorded after each search; MyPointOverlay.onTap compares against these to skip a
            // reload when neither center nor zoom has changed.
            zoomLevel = mapView.getZoomLevel();
            centerPoint = mapView.getMapCenter();

        }
    }
    
    /**
     * <p>	
     *  添加overlay item
     * </p>
     * 
     * @param cur 从数据库中查询获得的cursor
     */
    private void addOverlayItem(Cursor cur)
    {
        // Stored points are shifted by getShowPoint for the current mode, so markers must be
        // rebuilt after a mode change.
        cur.moveToFirst();
        for (int i = 0; i < cur.getCount(); ++i)
        {
            String area = cur.getString(cur.getColumnIndex("area"));
            String address = cur.getString(cur.getColumnIndex("address"));
            int latitude = cur.getInt(cur.getColumnIndex("latitude"));
            int longitude =cur.getInt(cur.getColumnIndex("longitude"));
            GeoPoint geoPoint = new GeoPoint(latitude,longitude);//要获取显示在地图上的位置信息
            GeoPoint overLayPoint = getShowPoint(geoPoint);
            // Title is the area and snippet the address; onPrepareDialog shows both.
            OverlayItem item = new OverlayItem(overLayPoint,area,address);
            // addOverlay 会把标注加入 itemList
            pointOverlay.addOverlay(item);
            cur.moveToNext();
        }
    }
    
    
    /**
     * <p>
     * 获取被选中的标注的索引号 ;</br>
     * </p>
     * 
     * @return 被选中的标注的索引号
     */
    public int getSelectedItem()
    {
        return selectedItem;
    }

    /**
    * <p>
    * 获取显示位置(位图) ;</br>
    * 偏移情况: latitude += -2400; longitude += 4640; </br>  
    * </p>
    * 
    */
    private GeoPoint getShowPoint(GeoPoint location)
    {
        // Satellite mode returns the point unchanged. On the street map it subtracts 2400 from
        // latitude and adds 4640 to longitude: 31230000, 121470000 becomes 31227600, 121474640.
        GeoPoint showPoint;
        if (mapView.isSatellite())
            showPoint = location;
        else
        {
            int latitude = location.getLatitudeE6();
            int longitude = location.getLongitudeE6();
            showPoint = new GeoPoint(latitude - 2400, longitude + 4640);
        }
        return showPoint;
    }
    
    /**
     * <p>
     * 获取真实的点的信息
     * </p>
     * 
     * @param location 位图上的点的位置
     * @return 真实的位置信息
     */
    public GeoPoint getTruePoint(GeoPoint location)
    {
        // The inverse of getShowPoint in the same mode: 31227600, 121474640 maps back to 31230000,
        // 121470000. Both calls must see the same mode for the round trip to hold.
        GeoPoint point;
        if (mapView.isSatellite())
            point = location;
        else
        {
            int latitude = location.getLatitudeE6();
            int longitude = location.getLongitudeE6();
            point = new GeoPoint(latitude + 2400, longitude - 4640);
        }
        return point;
    }

    /**
     * <p>
     * 获取位置提供者
     * <p>
     * 
     * @return 位置提供者
     * 
     */
    private String getLocationProvider()
    {
        // Also assigns the locationManager field. Returns the best enabled provider for coarse
        // accuracy, or null when none is found.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria cri = new Criteria();
        cri.setAccuracy(Criteria.ACCURACY_COARSE);
        String provider = locationManager.getBestProvider(cri, true);
        return provider;
    }

    /**
     * <p>
     * 设置被选中的标注的索引号
     * </p>
     * 
     * @param selectedItem 被选中的标注的索引号
     */
    public void setSelectedItem(int selectedItem)
    {
        this.selectedItem = selectedItem;
    }


    /**
     * <p>
     * 自行车点标注 ;</br>
     * </p>
     * 
     */
    class PointOverlay extends ItemizedOverlay<OverlayItem>
    {


        public PointOverlay(Drawable defaultMarker)
        {
            // boundCenter places the marker's centre on the point.
            super(boundCenter(defaultMarker));
        }

 
        /**
         * Items are read from the activity's itemList, so every change to that list must be
         * followed by populate, as clear and addOverlay do.
         */
        @Override
        protected OverlayItem createItem(int i)
        {
            return itemList.get(i);
        }

        @Override
        public int size()
        {
            return itemList.size();
        }
        
        /**
         * ontap事件处理方法，设定被选中的位置，弹出标注详细信息
         */
        @Override
        protected boolean onTap(int index)
        {
            // The index is stored before showDialog so onPrepareDialog reads the tapped item.
            boolean rtnVal = super.onTap(index);
            setSelectedItem(index);
            showDialog(DIALOG_POINT);
            return rtnVal;
        }       
        
        /** Also repopulates, so that no marker of the cleared items stays on the map. */
        public void clear()
        {
            itemList.clear();
            populate();
        }

        public void addOverlay( OverlayItem overlay)
        {
            itemList.add( overlay );
            populate();
            // The first item, from a search or the add dialog, puts this layer on the map, at most once.
            if (!overlayList.contains(this))
            {
                overlayList.add(this);
            }
            mapView.postInvalidate();
        }
    }

    /**
     * Draws a blue mark fixed at the middle of the map view, a 6-pixel circle crossed by two
     * 10-pixel diagonals, marking the center point that the add dialog stores.
     */
    class CenterOverlay extends Overlay
    {


        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow)
        {
            super.draw(canvas, mapView, shadow);
            int height = mapView.getHeight();
            int width = mapView.getWidth();
            Point center = new Point(width/2, height/2);
            
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            
            RectF rect = new RectF(center.x-3,center.y-3,center.x + 3, center.y + 3);
            canvas.drawOval(rect, paint);
            canvas.drawLine(center.x - 5, center.y -5, center.x + 5, center.y + 5, paint);
            canvas.drawLine(center.x + 5, center.y -5, center.x - 5, center.y + 5, paint);
        }
        
    }
    
    /**
     * My-location overlay that draws the fix shifted for the current mode and starts a search
     * where the map is tapped.
     */
    class MyPointOverlay extends MyLocationOverlay
    {


        public MyPointOverlay(Context context, MapView mapView)
        {
            super(context, mapView);
        }
        
        @Override
        protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix,
                GeoPoint myLocation, long when)
        {
            // Only the drawn position is shifted; getMyLocation still returns the unshifted fix,
            // which the searches use.
            GeoPoint showPoint = getShowPoint(myLocation);
            super.drawMyLocation(canvas, mapView, lastFix, showPoint, when);
        }

        /**
         * For taps that reach this overlay, the tapped point, converted back by getTruePoint,
         * becomes the new search center unless center and zoom match those saved by the last
         * search.
         */
        @Override
        public boolean onTap(GeoPoint p, MapView mapView)
        {
            boolean rtnVal = super.onTap(p, mapView);
            GeoPoint center = mapView.getMapCenter();
            // 地图中心与缩放级别都未变化时不重新载入
            if (centerPoint != null
                    && center.getLatitudeE6() == centerPoint.getLatitudeE6()
                    && center.getLongitudeE6() == centerPoint.getLongitudeE6()
                    && mapView.getZoomLevel() == zoomLevel)
            {
            }
            else
            {
                GeoPoint trueLocation = getTruePoint(p);
                loadBicyclePoint(trueLocation);
            }
            return rtnVal;
        }
    }
}
