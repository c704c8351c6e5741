/*
 * A map overlay that draws a small blue circle crossed by an X at the centre of the map view. Any
 * tap shows the tapped position's latitude and longitude in a short toast.
 */
package cn.com.jaltara.freebicycle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class CenterOverlay extends Overlay{
		
	@Override
	public boolean onTap(GeoPoint point,MapView mapView){
		super.onTap(point, mapView);
		// Values are microdegrees.
		Toast.makeText(mapView.getContext(), point.getLatitudeE6()+" "+point.getLongitudeE6(), Toast.LENGTH_SHORT).show();
		// Returning true reports the tap as handled.
		return true;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		int height;
		int width;
		
		height = mapView.getHeight();
		width = mapView.getWidth();
		
		// Integer division rounds odd sizes down, so a width of 481 gives x = 240.
		Point sPoint = new Point(width/2,height/2);
		
		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLUE);
		// The circle is 6 pixels across, and the lines of the X extend 5 pixels from the centre in
		// each direction.
		RectF oval = new RectF(sPoint.x-3, sPoint.y-3, sPoint.x+3, sPoint.y+3);

		// 绘制图形
		canvas.drawOval(oval, mPaint);
		canvas.drawLine(sPoint.x-5, sPoint.y-5, sPoint.x+5, sPoint.y+5, mPaint);
		canvas.drawLine(sPoint.x+5, sPoint.y-5, sPoint.x-5, sPoint.y+5, mPaint);
	}
	
}
